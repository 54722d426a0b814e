// Stand-in for net.minecraft.world.SimpleContainer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Plain item storage. Every change goes through m_6596_ (setChanged), so subclasses overriding it hear about it.
public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // An out-of-range slot is ignored here, while Minecraft's SimpleContainer throws from the
        // list index.
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        if (!stack.isEmpty() && stack.getCount() > m_6893_()) stack.setCount(m_6893_());
        m_6596_();
    }

    // Puts the stack into matching stacks first, then into empty slots; returns what did not fit.
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack in = items.get(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameTags(in, rest)) {
                int move = Math.min(rest.getCount(), Math.min(m_6893_(), in.getMaxStackSize()) - in.getCount());
                if (move > 0) {
                    in.grow(move);
                    rest.shrink(move);
                    m_6596_();
                }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, rest.split(Math.min(m_6893_(), rest.getMaxStackSize())));
                m_6596_();
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /**
     * Does nothing here, while Minecraft's SimpleContainer tells every listener added with
     * addListener.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void m_6596_() {
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        m_6596_();
    }

    /**
     * Fills slots by position and sends no change notice, while Minecraft clears through setItem
     * and packs the non-empty stacks in with addItem.
     */
    public void fromTag(ListTag list) {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        for (int i = 0; i < list.size() && i < size; i++) items.set(i, ItemStack.of(list.getCompound(i)));
    }

    public ListTag createTag() {
        ListTag list = new ListTag();
        // Empty stacks are saved too, so slot positions survive, while Minecraft skips them.
        for (ItemStack stack : items) list.add(stack.save(new net.minecraft.nbt.CompoundTag()));
        return list;
    }
}
