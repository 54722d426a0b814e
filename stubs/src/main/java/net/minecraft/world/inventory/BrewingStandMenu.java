// Stand-in for net.minecraft.world.inventory.BrewingStandMenu (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;

// The brewing stand's menu. Slots: 0-2 bottles (one each, a brewing input or a glass bottle), 3 ingredient (one the
// brewing recipes know), 4 fuel (blaze powder), 5-31 inventory, 32-40 hotbar. Data: 0 brew time left, 1 fuel left.
public class BrewingStandMenu extends AbstractContainerMenu {
    private static final int[][] AT = {{56, 51}, {79, 58}, {102, 51}, {79, 17}, {17, 17}};

    public BrewingStandMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(2));
    }

    public BrewingStandMenu(int containerId, Inventory inventory, Container stand, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        for (int i = 0; i < 5; i++) {
            int slot = i;
            addSlot(new Slot(stand, i, AT[i][0], AT[i][1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return mayPlaceIn(slot, stack);
                }

                @Override
                public int getMaxStackSize() {
                    return slot < 3 ? 1 : super.getMaxStackSize();
                }
            });
        }
        addDataSlots(data);
        addPlayerSlots(inventory, 84);
    }

    static boolean mayPlaceIn(int slot, ItemStack stack) {
        if (slot == 4) return stack.is(Items.BLAZE_POWDER);
        if (slot == 3) return BrewingRecipeRegistry.isValidIngredient(stack);
        return stack.is(Items.GLASS_BOTTLE) || BrewingRecipeRegistry.isValidInput(stack);
    }

    // The stand's slots move to the inventory; an inventory stack goes to the stand slot that takes it.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        boolean done = false;
        if (index < 5) {
            done = moveItemStackTo(stack, 5, 41, true);
        } else {
            for (int i = 4; i >= 0 && !done; i--) {
                if (slots.get(i).getItem().isEmpty() && mayPlaceIn(i, stack)) done = moveItemStackTo(stack, i, i + 1, false);
            }
        }
        if (!done) return ItemStack.EMPTY;
        slot.setChanged();
        return moved;
    }
}
