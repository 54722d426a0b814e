// Stand-in for net.minecraft.world.inventory.ChestMenu (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// A chest's menu of three rows. Slots: 0-26 the chest, 27-53 inventory, 54-62 hotbar.
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container) {
        super(type, containerId);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        addPlayerSlots(inventory, 85);
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, new SimpleContainer(27));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container);
    }

    // The chest's slots move to the inventory (from the hotbar end), the inventory's into the chest.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack moved = slot.getItem().copy();
        if (moved.isEmpty() || !(index < 27 ? moveItemStackTo(slot.getItem(), 27, 63, true) : moveItemStackTo(slot.getItem(), 0, 27, false))) {
            return ItemStack.EMPTY;
        }
        slot.setChanged();
        return moved;
    }
}
