package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.Level

/**
 * Block states and entities are filled at capture and only emptied by cleanupSnapshot. The other
 * three collections each get a fresh empty instance per snapshot and can be filled later, which
 * changes equals and hashCode.
 */
data class TemporalSnapshot(
    val snapshotId: UUID,
    val originDimension: ResourceKey<Level>,
    val centerPos: BlockPos,
    val radius: Int,
    val createdTick: Long,
    val createdTimestamp: Long,
    val blockStates: MutableMap<BlockPos, BlockStateEntry>,
    val entitySnapshots: MutableList<EntitySnapshot>,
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
