// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Slots 0-35 are the main inventory (0-8 the hotbar), 36-39 armour (feet first), 40 the offhand.
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.EMPTY); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.EMPTY); // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.EMPTY); // offhand
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getItems() {
        return f_35974_;
    }

    public NonNullList<ItemStack> getOffhand() {
        return f_35976_;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? f_35974_.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        int n = Math.min(count, stack.getCount());
        taken.m_41764_(n);
        stack.shrink(n);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Empty here, while Minecraft's inventory counts each change.
     */
    public void setChanged() {
    }

    /**
     * The given player's distance is ignored; Minecraft also requires that player to be within 8
     * blocks of the inventory's owner.
     */
    public boolean stillValid(Player player) {
        return !this.player.isRemoved();
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.replaceAll(s -> ItemStack.EMPTY);
    }

    // Tops up matching stacks in the main inventory first, then fills empty slots; the rest stays in the stack.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft tries the selected hotbar slot and the offhand before the other slots; this
        // loop walks the main inventory in slot order only.
        for (int i = 0; i < f_35974_.size() && !stack.isEmpty(); i++) {
            ItemStack here = f_35974_.get(i);
            if (!here.isEmpty() && ItemStack.m_150942_(here, stack) && here.getCount() < here.m_41741_()) {
                int n = Math.min(stack.getCount(), here.m_41741_() - here.getCount());
                here.m_41769_(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.isEmpty(); i++) {
            if (f_35974_.get(i).isEmpty()) {
                f_35974_.set(i, stack.copy());
                stack.m_41764_(0);
            }
        }
        // Minecraft returns true when any part of the stack was taken, and in creative mode it
        // voids a stack that finds no room; here the result is true only when all of it fits.
        return stack.isEmpty();
    }

    // Slot bytes as the host writes them: 0-35 main, 100-103 armour, 150 offhand.
    public ListTag save(ListTag list) {
        int[] bases = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            List<ItemStack> items = compartments.get(c);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isEmpty()) continue;
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) (bases[c] + i));
                items.get(i).save(tag);
                list.add(tag);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.of(tag);
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }
}
