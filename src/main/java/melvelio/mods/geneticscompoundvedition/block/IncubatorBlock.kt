/*
 * Ties the incubator block to IncubatorBlockEntity, built from the given position and state;
 * everything else is inherited unchanged from MachineBlock, so this override is the only
 * difference.
 */
package melvelio.mods.geneticscompoundvedition.block

import melvelio.mods.geneticscompoundvedition.block.base.MachineBlock
import melvelio.mods.geneticscompoundvedition.block.block_entity.IncubatorBlockEntity

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

class IncubatorBlock : MachineBlock() {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity {
        return IncubatorBlockEntity(pos, state)
    }
}
