// Stand-in for net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Slots: 0 input, 1 fuel, 2 result. The fuel burns down each tick; smelting needs the recipe
// book and is not run here.
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected int litTime;
    protected int litDuration;
    protected int cookingProgress;
    protected int cookingTotalTime = 200;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }

    public int getLitTime() { return litTime; }

    public int getLitDuration() { return litDuration; }

    public boolean isLit() { return litTime > 0; }

    /**
     * This stub is an instance method that only burns down litTime; fuel in slot 1 is never used
     * to relight, and Minecraft's tick is static.
     */
    public void serverTick() {
        boolean wasLit = isLit();
        if (litTime > 0) litTime--;
        if (wasLit != isLit() && getLevel() != null && getBlockState().hasProperty(BlockStateProperties.LIT)) {
            getLevel().setBlock(worldPosition, getBlockState().setValue(BlockStateProperties.LIT, isLit()), 3);
        }
        if (wasLit) setChanged();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        litTime = tag.getInt("BurnTime");
        litDuration = tag.getInt("BurnDuration");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putInt("BurnTime", litTime);
        tag.putInt("BurnDuration", litDuration);
        tag.putInt("CookTime", cookingProgress);
        tag.putInt("CookTimeTotal", cookingTotalTime);
    }
}
