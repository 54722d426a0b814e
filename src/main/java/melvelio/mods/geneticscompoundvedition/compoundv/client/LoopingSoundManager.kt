package melvelio.mods.geneticscompoundvedition.compoundv.client

import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import java.util.UUID

/**
 * Client-side looping sound manager for entity-attached sounds.
 * Plays looping sounds that follow the entity as it moves.
 */
object LoopingSoundManager {

    private val activeLoops = mutableMapOf<String, LoopingEntitySound>()
    /**
     * Keys use the makeKey form, so a pending stop here and its loop in activeLoops share one key.
     */
    private val pendingStops = mutableMapOf<String, Long>()  // key → deadlineMs

    /**
     * Start a looping sound on an entity.
     * Stops any existing sound with the same key first.
     */
    fun start(entityUUID: UUID, loopKey: String, soundEvent: SoundEvent, volume: Float, pitch: Float) {
        val key = makeKey(entityUUID, loopKey)
        // Stopping first keeps two instances under one key from playing at once.
        stopNow(key)
        pendingStops.remove(key)

        val level = Minecraft.getInstance().level ?: return
        // If the entity is not among the client's rendered entities, nothing plays and no loop is
        // recorded.
        val entity = level.entitiesForRendering().firstOrNull { it.uuid == entityUUID } ?: return

        // The numeric entity id is stored so the sound can look the entity up each tick through
        // level.getEntity.
        val sound = LoopingEntitySound(soundEvent, entity.id, volume, pitch)
        activeLoops[key] = sound

        Minecraft.getInstance().soundManager.play(sound)
    }

    /**
     * Stop a looping sound after a delay.
     */
    fun stop(entityUUID: UUID, loopKey: String, delayMs: Long) {
        val key = makeKey(entityUUID, loopKey)
        if (delayMs <= 0) {
            stopNow(key)
        } else {
            // A later call for the same key replaces the earlier deadline.
            pendingStops[key] = System.currentTimeMillis() + delayMs
        }
    }

    /**
     * Called every client tick to process pending stops.
     */
    fun tick() {
        if (pendingStops.isEmpty()) return
        val now = System.currentTimeMillis()
        val iter = pendingStops.iterator()
        while (iter.hasNext()) {
            val (key, deadline) = iter.next()
            if (now >= deadline) {
                stopNow(key)
                // Removal goes through the iterator so entries can be dropped while the map is
                // walked without a ConcurrentModificationException.
                iter.remove()
            }
        }
    }

    private fun stopNow(key: String) {
        // Does nothing for keys that are not playing, so repeated stops have no effect.
        val sound = activeLoops.remove(key) ?: return
        Minecraft.getInstance().soundManager.stop(sound)
    }

    private fun makeKey(entityUUID: UUID, loopKey: String): String {
        return "$entityUUID|$loopKey"
    }

    /**
     * Looping sound instance that follows an entity.
     */
    private class LoopingEntitySound(
        soundEvent: SoundEvent,
        private val entityId: Int,
        volume: Float,
        pitch: Float
    ) : AbstractTickableSoundInstance(soundEvent, SoundSource.PLAYERS, SoundInstance.createUnseededRandom()) {

        init {
            this.looping = true
            this.delay = 0
            this.volume = volume
            this.pitch = pitch
            // Not relative, so the sound sits at the world coordinates that tick keeps moving to
            // the entity.
            this.relative = false
        }

        override fun tick() {
            val level = Minecraft.getInstance().level
            val entity = level?.getEntity(entityId)
            if (entity != null && entity.isAlive) {
                this.x = entity.x
                this.y = entity.y
                this.z = entity.z
            } else {
                // Entity is no longer loaded/client-visible, so stop this instance.
                stop()
            }
        }
    }
}
