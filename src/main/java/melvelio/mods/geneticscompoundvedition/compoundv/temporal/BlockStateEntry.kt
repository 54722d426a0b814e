/*
 * Pairs a block state with an NBT compound tag that may be null.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.level.block.state.BlockState

data class BlockStateEntry(
    val state: BlockState,
    val nbt: CompoundTag?
)
