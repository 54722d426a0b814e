// Stand-in for net.minecraft.world.inventory.ContainerListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

// Told by AbstractContainerMenu.broadcastChanges about every slot or data value that changed.
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int dataIndex, int value);
}
