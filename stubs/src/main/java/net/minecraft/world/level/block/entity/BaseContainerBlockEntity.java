// Stand-in for net.minecraft.world.level.block.entity.BaseContainerBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// The slots of a vanilla container block entity, saved as "Items" like vanilla does.
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final ItemStack[] items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Arrays.fill(items, ItemStack.EMPTY);
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.length) items[slot] = ItemStack.of(entry);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            items[i].save(entry);
            list.add(entry);
        }
        tag.put("Items", list);
    }

    public int getContainerSize() { return items.length; }

    public int m_6643_() { return getContainerSize(); }

    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    public boolean m_7983_() { return isEmpty(); }

    /**
     * An out-of-range slot gives the empty stack in this stub, where Minecraft's slot lists throw.
     */
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public ItemStack m_8020_(int slot) { return getItem(slot); }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        setChanged();
        return taken;
    }

    public ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < items.length) items[slot] = ItemStack.EMPTY;
        return stack;
    }

    public ItemStack m_8016_(int slot) { return removeItemNoUpdate(slot); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.length) return;
        // The stack is stored as given, with no cap at the container's max stack size, which
        // Minecraft's chests and furnaces apply.
        items[slot] = stack;
        setChanged();
    }

    public void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }

    public boolean stillValid(Player player) {
        return getLevel() != null && getLevel().getBlockEntity(worldPosition) == this
            && player.m_20275_(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    public boolean m_6542_(Player player) { return stillValid(player); }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        setChanged();
    }

    public void m_6211_() { clearContent(); }

    // Forge: container block entities offer their slots to automation through an InvWrapper.
    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
        // Each call builds a new wrapper, and it is offered even after removal, unlike Forge,
        // which caches one LazyOptional and offers nothing once the block entity is removed.
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER) {
            return net.minecraftforge.common.util.LazyOptional.of(() -> new net.minecraftforge.items.wrapper.InvWrapper(this)).cast();
        }
        return super.getCapability(cap, side);
    }
}
