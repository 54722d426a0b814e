/*
 * Ties the plasmid injector block to PlasmidInjectorBlockEntity, created from the given position
 * and state; the rest of its machine behaviour is inherited from MachineBlock without change.
 */
package melvelio.mods.geneticscompoundvedition.block

import melvelio.mods.geneticscompoundvedition.block.base.MachineBlock
import melvelio.mods.geneticscompoundvedition.block.block_entity.PlasmidInjectorBlockEntity

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

class PlasmidInjectorBlock : MachineBlock() {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity {
        return PlasmidInjectorBlockEntity(pos, state)
    }
}
