// Stand-in for Forge's IItemHandlerModifiable (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
