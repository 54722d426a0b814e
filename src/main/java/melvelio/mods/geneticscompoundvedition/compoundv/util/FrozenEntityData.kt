package melvelio.mods.geneticscompoundvedition.compoundv.util

import java.util.UUID

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity

/**
 * Data class to store frozen entity state.
 * Captures entity properties at the freeze moment.
 */
data class FrozenEntityData(
    // Entity identification
    val entityUuid: UUID,

    // Position & Rotation (captured at freeze moment)
    val savedX: Double,
    val savedY: Double,
    val savedZ: Double,
    val savedYRot: Float,
    val savedXRot: Float,
    val savedYBodyRot: Float = 0f,
    val savedYHeadRot: Float = 0f,

    // Velocity
    val savedVelocityX: Double,
    val savedVelocityY: Double,
    val savedVelocityZ: Double,

    // Physics State
    val savedFallDistance: Float,
    val savedOnGround: Boolean,

    // Damage Queue - stores damage taken while frozen
    var accumulatedDamage: MutableList<DamageEntry> = mutableListOf(),

    // Potion Effects - remaining durations at freeze time
    val effectSnapshots: MutableMap<MobEffect, Int> = mutableMapOf(),

    // Special flags
    val savedMayFly: Boolean = false,

    // Timestamp of the freeze
    val freezeTime: Long = System.currentTimeMillis()
) {

    /**
     * Add damage to the queue
     */
    fun addDamage(source: DamageSource, amount: Float) {
        // Entries are kept in arrival order, with no merging and no check on the amount.
        accumulatedDamage.add(DamageEntry(source, amount))
    }

    /**
     * Get total accumulated damage
     */
    fun getTotalDamage(): Float {
        // Sums in Double and narrows once; an empty queue gives 0, and entries of 4.0 and 2.5 give
        // 6.5.
        return accumulatedDamage.sumOf { it.amount.toDouble() }.toFloat()
    }

    companion object {
        /**
         * Capture complete freeze state from an entity
         */
        fun capture(entity: Entity): FrozenEntityData {
            // Body and head rotation and effects are only read from a LivingEntity, and mayfly
            // only from a ServerPlayer; other entities get 0, an empty map and false. freezeTime
            // is taken at this call.
            return FrozenEntityData(
                entityUuid = entity.uuid,
                savedX = entity.x,
                savedY = entity.y,
                savedZ = entity.z,
                savedYRot = entity.yRot,
                savedXRot = entity.xRot,
                savedYBodyRot = if (entity is LivingEntity) entity.yBodyRot else 0f,
                savedYHeadRot = if (entity is LivingEntity) entity.yHeadRot else 0f,
                savedVelocityX = entity.deltaMovement.x,
                savedVelocityY = entity.deltaMovement.y,
                savedVelocityZ = entity.deltaMovement.z,
                savedFallDistance = entity.fallDistance,
                savedOnGround = entity.onGround(),
                effectSnapshots = if (entity is LivingEntity) {
                    // A new map keyed by effect, so each effect keeps one remaining duration;
                    // later effect changes on the entity don't alter it.
                    entity.activeEffects.associateTo(mutableMapOf()) { it.effect to it.duration }
                } else mutableMapOf(),
                savedMayFly = (entity as? ServerPlayer)?.abilities?.mayfly ?: false
            )
        }
    }
}
