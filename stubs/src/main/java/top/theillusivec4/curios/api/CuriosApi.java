// Stand-in for top.theillusivec4.curios.api.CuriosApi (Curios API for Minecraft 1.20.1 / Forge 47): only the members this project calls.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Every living entity gets an inventory here, made on first call and held under a weak
        // key; real Curios reads it from the entity's capability, so entities without one get an
        // empty LazyOptional.
        ICuriosItemHandler inventory = INVENTORIES.computeIfAbsent(entity, e -> new CuriosInventory());
        return LazyOptional.of(() -> inventory);
    }

    private static final class CuriosInventory implements ICuriosItemHandler {
        private final Stacks equipped = new Stacks();

        @Override public IItemHandlerModifiable getEquippedCurios() { return equipped; }

        @Override
        public void growSlots(int amount) {
            for (int i = 0; i < amount; i++) equipped.stacks.add(ItemStack.f_41583_);
        }
    }

    private static final class Stacks implements IItemHandlerModifiable {
        private final List<ItemStack> stacks = new ArrayList<>();

        @Override public int getSlots() { return stacks.size(); }
        @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.m_41619_()) return stack;
            ItemStack existing = stacks.get(slot);
            int room = Math.min(getSlotLimit(slot), stack.m_41741_());
            if (!existing.m_41619_()) {
                if (!ItemHandlerHelper.canItemStacksStack(stack, existing)) return stack;
                room -= existing.m_41613_();
            }
            if (room <= 0) return stack;
            int moved = Math.min(room, stack.m_41613_());
            if (!simulate) {
                int total = existing.m_41619_() ? moved : existing.m_41613_() + moved;
                stacks.set(slot, ItemHandlerHelper.copyStackWithSize(stack, total));
            }
            return moved == stack.m_41613_() ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = stacks.get(slot);
            if (amount <= 0 || existing.m_41619_()) return ItemStack.f_41583_;
            int taken = Math.min(amount, existing.m_41613_());
            if (!simulate) {
                int left = existing.m_41613_() - taken;
                stacks.set(slot, left == 0 ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(existing, left));
            }
            return ItemHandlerHelper.copyStackWithSize(existing, taken);
        }
    }
}
