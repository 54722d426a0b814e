// Stand-in for net.minecraft.world.inventory.Slot (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// One slot of a menu, a view on one index of a container. The host calls the obfuscated names.
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean m_5857_(ItemStack stack) {
        return mayPlace(stack);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public ItemStack getItem() {
        return container.m_8020_(slot);
    }

    public ItemStack m_7993_() {
        return getItem();
    }

    public boolean hasItem() {
        return !m_7993_().isEmpty();
    }

    public boolean m_6657_() {
        return hasItem();
    }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.m_6596_();
    }

    public int getMaxStackSize() {
        return container.m_6893_();
    }

    public int m_6641_() {
        return getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(m_6641_(), stack.getMaxStackSize());
    }

    public ItemStack remove(int count) {
        return container.m_7407_(slot, count);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    // Places as much of the stack as the slot accepts; returns what is left in the hand.
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !m_5857_(stack)) return stack;
        ItemStack in = m_7993_();
        int move = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - in.getCount());
        if (move <= 0) return stack;
        if (in.isEmpty()) {
            set(stack.split(move));
        } else if (ItemStack.isSameItemSameTags(in, stack)) {
            stack.shrink(move);
            in.grow(move);
            set(in);
        }
        return stack;
    }
}
