/*
 * Ties the shared machine behaviour of MachineBlock to GeneSplicerBlockEntity: whenever the game
 * needs this block's entity, a new one is made for that position and state.
 */
package melvelio.mods.geneticscompoundvedition.block

import melvelio.mods.geneticscompoundvedition.block.base.MachineBlock
import melvelio.mods.geneticscompoundvedition.block.block_entity.GeneSplicerBlockEntity

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

class GeneSplicerBlock : MachineBlock() {
    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity = GeneSplicerBlockEntity(pos, state)
}
