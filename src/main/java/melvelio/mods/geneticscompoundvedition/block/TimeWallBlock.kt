/*
 * Declares a block with no overrides; its behaviour comes solely from the property chain, whose
 * m_60913_ values match PocketFabricBlock's.
 */
package melvelio.mods.geneticscompoundvedition.block

import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour

class TimeWallBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_60913_(-1.0f, 3600000.0f)
        .m_60918_(SoundType.f_56744_)
        .m_222994_()
)
