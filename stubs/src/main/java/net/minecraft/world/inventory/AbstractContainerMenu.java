// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// A menu: slots over containers, int data, and the stack carried by the cursor. Item moves are real.
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final NonNullList<Slot> f_38839_ = slots;
    public final int containerId;
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataList = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected Slot m_38897_(Slot slot) {
        return addSlot(slot);
    }

    protected void addDataSlots(ContainerData data) {
        dataList.add(data);
        for (int i = 0; i < data.m_6499_(); i++) lastData.add(0);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    // Data values are numbered across every ContainerData added, in the order added.
    public void setData(int index, int value) {
        for (ContainerData data : dataList) {
            if (index < data.m_6499_()) {
                data.m_8050_(index, value);
                return;
            }
            index -= data.m_6499_();
        }
    }

    // A container of this menu changed (a crafting grid tells its menu so).
    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    // The player's 27 inventory slots (rows from y) then the 9 hotbar slots (58 below y), as vanilla menus add them.
    void addPlayerSlots(Inventory inventory, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, y + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, y + 58));
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public boolean m_6875_(Player player) {
        return stillValid(player);
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public ItemStack m_7648_(Player player, int index) {
        return quickMoveStack(player, index);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void addSlotListener(ContainerListener listener) {
        listeners.add(listener);
        broadcastChanges();
    }

    public void removeSlotListener(ContainerListener listener) {
        listeners.remove(listener);
    }

    // Compares every slot and data value with the last one seen and tells the listeners what changed.
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).m_7993_();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                for (ContainerListener l : listeners) l.slotChanged(this, i, copy);
            }
        }
        int index = 0;
        for (ContainerData data : dataList) {
            for (int i = 0; i < data.m_6499_(); i++, index++) {
                int value = data.m_6413_(i);
                if (lastData.get(index) != value) {
                    lastData.set(index, value);
                    for (ContainerListener l : listeners) l.dataChanged(this, index, value);
                }
            }
        }
    }

    // PICKUP: button 0 takes or places the whole stack, button 1 half or one (from a slot that takes nothing, such as
    // a result, the whole stack joins a matching carried one); QUICK_MOVE runs
    // m_7648_ until it moves nothing more; THROW drops one (button 0) or all (button 1).
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            if (slotId == -999 && type == ClickType.PICKUP && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            int before = slot.m_7993_().getCount();
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.m_7993_(), moved) && slot.m_7993_().getCount() < before) {
                before = slot.m_7993_().getCount();
                moved = m_7648_(player, slotId);
            }
        } else if (type == ClickType.THROW) {
            if (carried.isEmpty() && slot.m_6657_() && slot.mayPickup(player)) {
                ItemStack taken = slot.remove(button == 0 ? 1 : slot.m_7993_().getCount());
                slot.onTake(player, taken);
                player.drop(taken, true);
            }
        } else {
            ItemStack in = slot.m_7993_();
            if (in.isEmpty()) {
                if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int count = button == 0 ? in.getCount() : (in.getCount() + 1) / 2;
                    carried = slot.remove(count);
                    slot.onTake(player, carried);
                } else if (slot.m_5857_(carried) && ItemStack.isSameItemSameTags(in, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (slot.m_5857_(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = slot.remove(in.getCount());
                    slot.set(carried);
                    carried = old;
                } else if (ItemStack.isSameItemSameTags(in, carried) && in.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                    ItemStack taken = slot.remove(in.getCount());
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                }
            }
        }
        broadcastChanges();
    }

    // Gives the carried stack back to the player (or drops it) when the menu closes.
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.addItem(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    // Moves the stack into the slots [start, end): first onto matching stacks, then into empty
    // slots. Returns whether anything moved; the stack is shrunk by what moved.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack in = slot.m_7993_();
                if (!in.isEmpty() && ItemStack.isSameItemSameTags(stack, in)) {
                    int max = slot.getMaxStackSize(stack);
                    int move = Math.min(stack.getCount(), max - in.getCount());
                    if (move > 0) {
                        in.grow(move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.m_7993_().isEmpty() && slot.m_5857_(stack)) {
                slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
