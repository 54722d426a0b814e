// Stand-in for Forge's InvWrapper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

// Moves real stacks in and out of a vanilla Container, honouring its slot filter and stack limits.
public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        if (!inSlot.m_41619_()) {
            if (inSlot.m_41613_() >= Math.min(inSlot.m_41741_(), getSlotLimit(slot))) return stack;
            if (!ItemHandlerHelper.canItemStacksStack(stack, inSlot)) return stack;
            if (!inv.m_7013_(slot, stack)) return stack;
            int room = Math.min(stack.m_41741_(), getSlotLimit(slot)) - inSlot.m_41613_();
            if (stack.m_41613_() <= room) {
                if (!simulate) {
                    ItemStack copy = stack.m_41777_();
                    copy.m_41764_(copy.m_41613_() + inSlot.m_41613_());
                    inv.m_6836_(slot, copy);
                    inv.m_6596_();
                }
                return ItemStack.f_41583_;
            }
            stack = stack.m_41777_();
            if (!simulate) {
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(inSlot.m_41613_() + room);
                inv.m_6836_(slot, copy);
                inv.m_6596_();
            }
            stack.m_41774_(room);
            return stack;
        }
        if (!inv.m_7013_(slot, stack)) return stack;
        int room = Math.min(stack.m_41741_(), getSlotLimit(slot));
        if (room < stack.m_41613_()) {
            stack = stack.m_41777_();
            if (!simulate) {
                inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, room));
                inv.m_6596_();
            }
            stack.m_41774_(room);
            return stack;
        }
        if (!simulate) {
            inv.m_6836_(slot, stack.m_41777_());
            inv.m_6596_();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        if (inSlot.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, Math.min(inSlot.m_41613_(), inSlot.m_41741_()));
        if (simulate) return ItemHandlerHelper.copyStackWithSize(inSlot, taken);
        // This stub rewrites the slot through setItem, where Forge's InvWrapper calls the
        // container's removeItem. A container that overrides removeItem therefore never sees
        // extractions made through this stub.
        ItemStack rest = ItemHandlerHelper.copyStackWithSize(inSlot, inSlot.m_41613_() - taken);
        inv.m_6836_(slot, rest);
        inv.m_6596_();
        return ItemHandlerHelper.copyStackWithSize(inSlot, taken);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.m_7013_(slot, stack);
    }
}
