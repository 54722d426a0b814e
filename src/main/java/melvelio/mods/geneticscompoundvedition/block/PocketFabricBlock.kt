/*
 * Defines a block configured entirely through its property chain, with one override: m_6864_
 * returns false for every state and placement context.
 */
package melvelio.mods.geneticscompoundvedition.block

import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState

class PocketFabricBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_284268_(DyeColor.WHITE)
        .m_60913_(-1.0f, 3600000.0f)
        .m_60918_(SoundType.f_56745_)
        .m_60953_ { _ -> 15 }
        .m_222994_()
) {
    override fun m_6864_(
        blockState: BlockState,
        context: BlockPlaceContext
    ): Boolean {
        return false
    }
}
