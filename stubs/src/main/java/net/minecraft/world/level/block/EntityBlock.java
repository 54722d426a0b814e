// Stand-in for net.minecraft.world.level.block.EntityBlock (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// The level calls the obfuscated names; an override under either name takes effect.
public interface EntityBlock {
    default BlockEntity m_142194_(BlockPos pos, BlockState state) { return newBlockEntity(pos, state); }

    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return getTicker(level, state, type);
    }

    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return null;
    }
}
