// Stand-in for Forge's StrictNBTIngredient (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

// Matches only stacks of the same item whose NBT equals the given stack's exactly.
public class StrictNBTIngredient extends AbstractIngredient {
    public static final IIngredientSerializer<StrictNBTIngredient> SERIALIZER = new IIngredientSerializer<>() {
        @Override
        public StrictNBTIngredient parse(FriendlyByteBuf buffer) {
            return new StrictNBTIngredient(buffer.m_130267_());
        }

        // {"item": "ns:path", "count": n, "nbt": {...}}; nbt members become string, byte (boolean), int, double or compound tags.
        @Override
        public StrictNBTIngredient parse(JsonObject json) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(json.get("item").getAsString()));
            if (item == null) throw new JsonSyntaxException("Unknown item: " + json.get("item").getAsString());
            ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
            if (json.has("nbt")) stack.m_41751_(toTag(json.getAsJsonObject("nbt")));
            return new StrictNBTIngredient(stack);
        }

        @Override
        public void write(FriendlyByteBuf buffer, StrictNBTIngredient ingredient) {
            buffer.m_130055_(ingredient.stack);
        }
    };

    private static CompoundTag toTag(JsonObject obj) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) tag.put(e.getKey(), toTag(v.getAsJsonObject()));
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) tag.putBoolean(e.getKey(), v.getAsBoolean());
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                double d = v.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) tag.putInt(e.getKey(), (int) d);
                else tag.putDouble(e.getKey(), d);
            } else if (v.isJsonPrimitive()) tag.putString(e.getKey(), v.getAsString());
            else throw new JsonSyntaxException("Unsupported nbt value for " + e.getKey() + ": " + v);
        }
        return tag;
    }

    private final ItemStack stack;

    protected StrictNBTIngredient(ItemStack stack) {
        this.stack = stack;
    }

    public static StrictNBTIngredient of(ItemStack stack) {
        return new StrictNBTIngredient(stack);
    }

    @Override
    public boolean test(ItemStack input) {
        if (input == null) return false;
        return input.m_41720_() == stack.m_41720_() && Objects.equals(input.m_41783_(), stack.m_41783_());
    }

    @Override
    public ItemStack[] getItems() {
        return new ItemStack[]{stack.m_41777_()};
    }

    public ItemStack getStack() {
        return stack;
    }

    @Override
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return SERIALIZER;
    }
}
