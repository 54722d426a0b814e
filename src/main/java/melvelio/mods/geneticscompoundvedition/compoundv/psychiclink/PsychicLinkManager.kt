package melvelio.mods.geneticscompoundvedition.compoundv.psychiclink

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import melvelio.mods.geneticscompoundvedition.registry.ModBlocks

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.saveddata.SavedData
import net.minecraftforge.server.ServerLifecycleHooks

/**
 * Manages psychic link pairs and their shared hubs.
 * Singleton tracking hub positions and build levels per player pair.
 */
object PsychicLinkManager {

    /**
     * Hub positions, build levels and the next slot, kept in the overworld's saved data, so after a
     * restart each pair finds its own hub and no slot is handed out twice.
     */
    private class HubData : SavedData() {
        val hubPositions = ConcurrentHashMap<UUID, BlockPos>()
        val hubLevels = ConcurrentHashMap<UUID, Int>()
        /**
         * Only ever incremented. A destroyed hub's slot is never reused, so a recreated hub gets a
         * new position.
         */
        var nextHubIndex = 0

        override fun save(tag: CompoundTag): CompoundTag {
            val hubs = ListTag()
            for ((pairId, pos) in hubPositions) {
                hubs.add(CompoundTag().apply {
                    putUUID("pair", pairId)
                    putInt("x", pos.x)
                    putInt("y", pos.y)
                    putInt("z", pos.z)
                    putInt("level", hubLevels[pairId] ?: 0)
                })
            }
            tag.put("hubs", hubs)
            tag.putInt("nextHubIndex", nextHubIndex)
            return tag
        }
    }

    private fun load(tag: CompoundTag) = HubData().apply {
        for (entry in tag.getList("hubs", 10)) {
            val hub = entry as CompoundTag
            val pairId = hub.getUUID("pair")
            hubPositions[pairId] = BlockPos(hub.getInt("x"), hub.getInt("y"), hub.getInt("z"))
            if (hub.getInt("level") > 0) hubLevels[pairId] = hub.getInt("level")
        }
        nextHubIndex = tag.getInt("nextHubIndex")
    }

    private val data: HubData
        get() = ServerLifecycleHooks.getCurrentServer().overworld().dataStorage
            .computeIfAbsent(::load, ::HubData, "geneticscompoundvedition_psychic_hubs")
    private val hubPositions get() = data.hubPositions
    private val hubLevels get() = data.hubLevels

    // Hubs are laid out in rows of 10, HUB_SPACING blocks apart, starting at HUB_X_OFFSET
    private const val HUB_X_OFFSET = 10000
    private const val HUB_SPACING = 150
    private const val HUB_Y_LEVEL = 100

    /**
     * Generate a consistent pair ID for two players.
     */
    fun getPairId(uuid1: UUID, uuid2: UUID): UUID {
        // Sorting makes the ID the same whichever player is passed first. The result is a
        // name-based UUID, so it is stable across restarts.
        val sorted = listOf(uuid1.toString(), uuid2.toString()).sorted()
        return UUID.nameUUIDFromBytes("${sorted[0]}+${sorted[1]}".toByteArray())
    }

    /**
     * Max duration in game ticks for a given link level, or null if there is none.
     */
    fun getMaxDurationTicks(level: Int): Long? = when (level) {
        // In game ticks: 600 is 30 seconds at the normal 20 ticks per second.
        1 -> 600L
        2 -> 1200L
        3 -> 2400L
        else -> null
    }

    /**
     * Get or create the hub center position for a player pair.
     */
    fun getOrCreateHubPosition(pairId: UUID): BlockPos {
        return hubPositions.getOrPut(pairId) {
            // Example: index 12 gives x = 10000 + 2*150 = 10300 and z = 1*150 = 150. A spacing of
            // 150 keeps even the 21-wide level 5 hubs apart.
            val x = HUB_X_OFFSET + (data.nextHubIndex % 10) * HUB_SPACING
            val z = (data.nextHubIndex / 10) * HUB_SPACING
            data.nextHubIndex++
            data.setDirty()
            BlockPos(x, HUB_Y_LEVEL, z)
        }
    }

    /**
     * Get the build level currently constructed for a pair's hub.
     */
    fun getHubLevel(pairId: UUID): Int {
        return hubLevels[pairId] ?: 0
    }

    /**
     * Half-extents for the hub at each level: (halfX, halfZ, halfY).
     * Level 1 = 5x5x5, Level 2 = 7x7x7, Level 3 = 13x13x7, Level 4 = 17x17x7, Level 5 = 21x21x9.
     */
    private fun getHalfExtents(level: Int): Triple<Int, Int, Int> = when (level) {
        // Any level other than 1 to 4, including 0 or negative, gets the level 5 extents.
        1 -> Triple(2, 2, 2)
        2 -> Triple(3, 3, 3)
        3 -> Triple(6, 6, 3)
        4 -> Triple(8, 8, 3)
        else -> Triple(10, 10, 4) // Level 5+ uses level 5 dimensions
    }

    /**
     * Check if the hub has already been built for the given level.
     */
    fun isHubInitialized(pairId: UUID, level: Int): Boolean {
        // A level of 0 or less counts as initialized even for an unknown pair.
        return (hubLevels[pairId] ?: 0) >= level
    }

    /**
     * Record that the hub has been built up to the given level.
     */
    fun markHubInitialized(pairId: UUID, level: Int) {
        // Overwrites the stored level, so passing a lower level lowers it.
        hubLevels[pairId] = level
        data.setDirty()
    }

    /**
     * Expand hub by removing old walls and rebuilding at the new size.
     */
    fun expandHub(world: ServerLevel, center: BlockPos, oldLevel: Int, newLevel: Int) {
        // Remove old walls
        val (ohx, ohz, ohy) = getHalfExtents(oldLevel)
        // Only the old shell is cleared, not the interior. The new shell is built around the same
        // center.
        for (x in -ohx..ohx) {
            for (y in -ohy..ohy) {
                for (z in -ohz..ohz) {
                    if (x == -ohx || x == ohx || y == -ohy || y == ohy || z == -ohz || z == ohz) {
                        world.m_7731_(center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3)
                    }
                }
            }
        }

        // Build new shell
        buildHub(world, center, newLevel)
    }

    /**
     * Destroy a pair's hub, replacing every block in its volume with air.
     */
    fun destroyHubForPair(world: ServerLevel, pairId: UUID) {
        val center = hubPositions[pairId] ?: return
        // A hub with a position but no recorded level is cleared with level 1 extents.
        val level = hubLevels[pairId] ?: 1
        val (hx, hz, hy) = getHalfExtents(level)

        for (x in -hx..hx) {
            for (y in -hy..hy) {
                for (z in -hz..hz) {
                    // Clears the whole volume, including anything placed inside the hub.
                    world.m_7731_(center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3)
                }
            }
        }

        // Remove from tracking so hub can be recreated
        hubPositions.remove(pairId)
        hubLevels.remove(pairId)
        data.setDirty()
    }

    /**
     * Build the pocket fabric shell for a hub at the given level.
     */
    fun buildHub(world: ServerLevel, center: BlockPos, level: Int) {
        val (hx, hz, hy) = getHalfExtents(level)
        val wallBlock = ModBlocks.POCKET_FABRIC.get().m_49966_()

        for (x in -hx..hx) {
            for (y in -hy..hy) {
                for (z in -hz..hz) {
                    if (x == -hx || x == hx || y == -hy || y == hy || z == -hz || z == hz) {
                        world.m_7731_(center.m_7918_(x, y, z), wallBlock, 3)
                    }
                }
            }
        }
    }

    /**
     * Get spawn position in the hub room (two blocks above the floor).
     */
    fun getSpawnPos(center: BlockPos, level: Int): BlockPos {
        val (_, _, hy) = getHalfExtents(level)
        // Example: level 1 with center y 100 and hy 2 gives a floor at 98 and a spawn y of 100.
        return BlockPos(center.m_123341_(), center.m_123342_() - hy + 2, center.m_123343_())
    }
}
