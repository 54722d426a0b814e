// Stand-in for net.minecraft.server.commands.GiveCommand (Minecraft 1.20.1 / Forge 47): the vanilla /give the host registers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

// /give <targets> <item>[{nbt}] [count], for operators (permission level 2).
public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
            .then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("item", ItemArgument.item())
                    .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), 1))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1))
                        .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"),
                            IntegerArgumentType.getInteger(c, "count")))))));
    }

    // Stacks of at most the item's stack size go into each target's inventory; what does not fit is dropped at the
    // target's feet, to be picked up at once.
    private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) {
        int max = item.getItem().getMaxStackSize();
        if (count > max * 100) {
            source.sendFailure(Component.literal("Can't give more than " + max * 100 + " of " + item.getItemName()));
            return 0;
        }
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; left -= max) {
                ItemStack stack = item.createItemStack(Math.min(max, left));
                if (player.getInventory().add(stack)) continue;
                // The game also marks the leftover drop so that only the target can pick it up,
                // and it plays a pickup effect for stacks that fit. This stub does neither.
                ItemEntity drop = player.drop(stack, false);
                if (drop != null) drop.m_32010_(0);
            }
        }
        String name = item.createItemStack(count).getHoverName().getString();
        String to = targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " players";
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to " + to), true);
        return targets.size();
    }
}
