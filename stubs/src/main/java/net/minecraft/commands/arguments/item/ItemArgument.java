// Stand-in for net.minecraft.commands.arguments.item.ItemArgument (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

// An item id, optionally followed by its tag in SNBT: stick, minecraft:stick{display:{Name:'"Wand"'}}.
public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    /**
     * Takes no arguments here, whereas the game's ItemArgument.item requires a CommandBuildContext
     * to look items up.
     */
    public static ItemArgument item() {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocationArgument.id().parse(reader);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        CompoundTag tag = reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : null;
        return new ItemInput(BuiltInRegistries.ITEM.get(id), tag);
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("stick", "minecraft:stick", "stick{foo:bar}");
    }
}
