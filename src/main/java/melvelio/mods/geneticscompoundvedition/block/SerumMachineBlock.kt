/*
 * Ties the serum machine block to SerumMachineBlockEntity and gives it a lower custom shape. One
 * shared SHAPE instance is returned by both m_5940_ and m_7952_ regardless of state, position or
 * context, and m_7420_ answers true for every state.
 */
package melvelio.mods.geneticscompoundvedition.block

import melvelio.mods.geneticscompoundvedition.block.base.MachineBlock
import melvelio.mods.geneticscompoundvedition.block.block_entity.SerumMachineBlockEntity

import net.minecraft.core.BlockPos
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

class SerumMachineBlock : MachineBlock() {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity {
        return SerumMachineBlockEntity(pos, state)
    }

    override fun m_5940_(
        state: BlockState,
        level: BlockGetter,
        pos: BlockPos,
        context: CollisionContext
    ): VoxelShape = SHAPE

    override fun m_7952_(
        state: BlockState,
        level: BlockGetter,
        pos: BlockPos
    ): VoxelShape = SHAPE

    override fun m_7420_(
        state: BlockState,
        level: BlockGetter,
        pos: BlockPos
    ): Boolean = true

    companion object {
        /**
         * Spans the full 16 by 16 footprint but only 10 of 16 units in height; it is built once in
         * the companion and shared by all instances.
         */
        private val SHAPE: VoxelShape = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 10.0, 16.0)
    }
}
