// Stand-in for net.minecraft.world.level.block.entity.BrewingStandBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

// Slots: 0-2 bottles, 3 ingredient, 4 fuel.
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private int brewTime;
    private int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state, 5);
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
