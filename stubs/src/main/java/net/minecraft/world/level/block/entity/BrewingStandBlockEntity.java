// Stand-in for net.minecraft.world.level.block.entity.BrewingStandBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;

// Slots: 0-2 bottles, 3 ingredient, 4 fuel. A blaze powder gives 20 fuel; each brew takes one fuel and 400 ticks,
// then turns every bottle the brewing recipe registry has an output for and uses up one ingredient. Taking the
// ingredient away (or its last brewable bottle) stops the brew.
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private int brewTime;
    private int fuel;
    private Item ingredient;
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return index == 0 ? brewTime : fuel;
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index == 0) brewTime = value;
            else fuel = value;
        }

        @Override
        public int m_6499_() {
            return 2;
        }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state, 5);
    }

    /**
     * The bottle properties of the block state are never updated in this stub, unlike Minecraft,
     * which sets them as bottles come and go.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items[4];
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            fuelStack.shrink(1);
            stand.setChanged();
        }
        boolean brewable = stand.isBrewable();
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (stand.brewTime == 0 && brewable) stand.doBrew();
            else if (!brewable || !stand.items[3].is(stand.ingredient)) stand.brewTime = 0;
            stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.ingredient = stand.items[3].getItem();
            stand.setChanged();
        }
    }

    private boolean isBrewable() {
        for (int i = 0; i < 3; i++) {
            if (BrewingRecipeRegistry.hasOutput(items[i], items[3])) return true;
        }
        return false;
    }

    private void doBrew() {
        for (int i = 0; i < 3; i++) {
            ItemStack output = BrewingRecipeRegistry.getOutput(items[i], items[3]);
            if (!output.isEmpty()) items[i] = output;
        }
        // The ingredient's crafting remainder is not given back in this stub, as Minecraft does.
        items[3].shrink(1);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        brewTime = tag.m_128448_("BrewTime");
        fuel = tag.getByte("Fuel");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.m_128376_("BrewTime", (short) brewTime);
        tag.putByte("Fuel", (byte) fuel);
    }
}
