/*
 * Keeps named integer counters in a mutable map, along with playtime and session start values, and
 * converts them to and from a CompoundTag. increment and getCount treat an absent key as zero, so
 * a removed counter reads back as zero. save nests the counters under a "counters" tag next to the
 * two long values, and load reads that same layout back.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.capability

import net.minecraft.nbt.CompoundTag

/**
 * Tracks player activity counters.
 * ActivityTracker is purpose-specific: counts kills, blocks, damage, etc. for THIS mod.
 */
data class ActivityTracker(
    private val counters: MutableMap<String, Int> = mutableMapOf(),
    var sessionStartTime: Long = System.currentTimeMillis(),
    var totalPlaytime: Long = 0L
) {
    companion object {
        // ===== Counter Keys =====

        // Kill counters
        const val KILLS_TOTAL = "kills_total"
        const val KILLS_PLAYER = "kills_player"
        const val KILLS_BOSS = "kills_boss"

        // Block counters
        const val BLOCKS_BROKEN = "blocks_broken"

        // Damage counters
        const val DAMAGE_TAKEN = "damage_taken"
        const val DAMAGE_DEALT = "damage_dealt"

        // Action counters
        const val JUMPS = "jumps"
        const val SPRINTS = "sprints"
        const val ITEMS_USED = "items_used"
    }

    fun increment(action: String, amount: Int = 1) {
        // A missing key starts at zero, so increment("jumps", 3) on an empty map stores 3; amount
        // may be negative, and the sum is plain Int addition with no overflow check.
        counters[action] = (counters[action] ?: 0) + amount
    }

    fun getCount(action: String): Int = counters[action] ?: 0

    fun resetCount(action: String) {
        counters.remove(action)
    }

    /** Reset all activity counters */
    fun resetAllCounters() {
        counters.clear()
    }

    fun save(): CompoundTag {
        val tag = CompoundTag()
        val countersTag = CompoundTag()
        counters.forEach { (key, value) -> countersTag.putInt(key, value) }
        tag.put("counters", countersTag)
        tag.putLong("totalPlaytime", totalPlaytime)
        tag.putLong("sessionStart", sessionStartTime)
        return tag
    }

    fun load(tag: CompoundTag) {
        val countersTag = tag.getCompound("counters")
        // Clearing first makes load replace the map rather than merge it, so counters absent from
        // the tag are dropped.
        counters.clear()
        countersTag.allKeys.forEach { key ->
            counters[key] = countersTag.getInt(key)
        }
        totalPlaytime = tag.getLong("totalPlaytime")
        // The saved session start overwrites the time set when the object was constructed.
        sessionStartTime = tag.getLong("sessionStart")
    }
}
