/*
 * Maps entity UUIDs to wall-clock expiry times in a concurrent map; an entry stops counting as
 * tracked once its time is reached and is then dropped on lookup or by cleanupExpired.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.util

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-side storage for tracked entities, keyed by UUID with an expiry time.
 */
object EntityTrackerClientData {
    private val trackedEntities = ConcurrentHashMap<UUID, Long>() // UUID -> expiry time (System.currentTimeMillis)

    fun addTrackedEntity(entityUuid: UUID, expiresAt: Long) {
        trackedEntities[entityUuid] = expiresAt
    }

    fun removeTrackedEntity(entityUuid: UUID) {
        trackedEntities.remove(entityUuid)
    }

    fun replaceAll(entities: Map<UUID, Long>) {
        // Clearing first means entries missing from the new map are dropped even if they have not
        // expired.
        trackedEntities.clear()
        trackedEntities.putAll(entities)
    }

    fun isEntityTracked(entityUuid: UUID): Boolean {
        val expiresAt = trackedEntities[entityUuid] ?: return false
        val now = System.currentTimeMillis()
        // Expiry is inclusive: an entry expiring at 1000 reads as untracked at now = 1000 and is
        // removed on that read.
        if (now >= expiresAt) {
            trackedEntities.remove(entityUuid)
            return false
        }
        return true
    }

    fun clear() {
        trackedEntities.clear()
    }

    fun cleanupExpired() {
        val now = System.currentTimeMillis()
        // Uses the same inclusive test as isEntityTracked.
        trackedEntities.entries.removeIf { now >= it.value }
    }
}
