// Stand-in for net.minecraft.world.inventory.CraftingMenu (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

// The crafting table's menu. Slots: 0 result, 1-9 the 3x3 grid (row by row), 10-36 inventory, 37-45 hotbar. On the
// server every change of the grid asks the recipe manager for the result; taking it uses up one item of each grid
// slot (a bucket stays behind from a water bucket). Closing the menu gives the grid back to the player.
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        super(MenuType.CRAFTING, containerId);
        this.player = inventory.player;
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public ItemStack remove(int count) {
                return super.remove(getItem().getCount());
            }

            @Override
            public void onTake(Player taker, ItemStack stack) {
                for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                    ItemStack in = craftSlots.getItem(i);
                    if (in.isEmpty()) continue;
                    Item remainder = in.getItem().getCraftingRemainingItem();
                    craftSlots.removeItem(i, 1);
                    if (remainder == null) continue;
                    if (craftSlots.getItem(i).isEmpty()) craftSlots.setItem(i, new ItemStack(remainder));
                    else if (!taker.getInventory().add(new ItemStack(remainder))) taker.drop(new ItemStack(remainder), false);
                }
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        addPlayerSlots(inventory, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        Level level = player.level();
        if (!level.isClientSide) {
            resultSlots.setItem(0, level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, craftSlots, level)
                .map(recipe -> recipe.m_5874_(craftSlots, level.registryAccess())).orElse(ItemStack.EMPTY));
        }
        super.slotsChanged(container);
    }

    // The result crafts once into the inventory; the grid empties into the inventory; the inventory fills the grid,
    // else moves between inventory and hotbar.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack moved = slot.getItem().copy();
        if (moved.isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = index == 0 ? moved.copy() : slot.getItem();
        boolean done = index < 10 ? moveItemStackTo(stack, 10, 46, index == 0)
            : moveItemStackTo(stack, 1, 10, false) || moveItemStackTo(stack, index < 37 ? 37 : 10, index < 37 ? 46 : 37, false);
        if (!done) return ItemStack.EMPTY;
        if (index == 0) {
            slot.onTake(player, slot.remove(moved.getCount()));
            player.drop(stack, false);
        } else {
            slot.setChanged();
        }
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide) return;
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }
}
