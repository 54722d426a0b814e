// Stand-in for Forge's ItemHandlerHelper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return false;
        return ItemStack.m_150942_(a, b) && a.m_41741_() > 1;
    }

    public static ItemStack copyStackWithSize(ItemStack stack, int size) {
        if (size == 0) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }

    // Fills the handler's slots in order, stacking first; returns what did not fit.
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) return stack;
        for (int i = 0; i < dest.getSlots() && !stack.m_41619_(); i++) {
            stack = dest.insertItem(i, stack, simulate);
        }
        return stack;
    }
}
