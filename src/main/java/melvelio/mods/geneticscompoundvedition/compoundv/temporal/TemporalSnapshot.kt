package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.Level

/**
 * Block states and entities are fixed at capture. The three mutable collections each get a fresh
 * empty instance per snapshot and can be filled later, which changes equals and hashCode.
 */
data class TemporalSnapshot(
    val snapshotId: UUID,
    val originDimension: ResourceKey<Level>,
    val centerPos: BlockPos,
    val radius: Int,
    val gameTime: Long,
    val realTime: Long,
    val blockStates: Map<BlockPos, BlockStateEntry>,
    val entitySnapshots: List<EntitySnapshot>,
    val droppedItems: MutableList<ItemData> = mutableListOf(),
    /**
     * Per-container inventory snapshot, keyed by the container's block position.
     */
    val chestContents: MutableMap<BlockPos, List<CompoundTag>> = mutableMapOf(),
    /**
     * Positions of the bubble barrier blocks belonging to this snapshot.
     */
    val bubbleBarriers: MutableSet<BlockPos> = mutableSetOf()
)
