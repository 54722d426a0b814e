// Stand-in for net.minecraft.world.level.BlockGetter (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }

    BlockEntity getBlockEntity(BlockPos pos);

    default BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    /**
     * This stub derives the fluid from the block state by default, but in the game this method is
     * abstract and each getter supplies its own.
     */
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
}
