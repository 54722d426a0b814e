/*
 * An activated shout power: using it plays a sound shaped by a stored charge value, and from level
 * 2 it also pushes and hurts nearby living entities, then from level 3 grants effects to nearby
 * players and the user. executeActivation reads the charge from power data, derives radius, push
 * strength, damage and buff duration from level and charge, then calls applyKnockback before
 * applyBuffs with the same radius. Separately, tick rolls a small random chance to play the shout
 * at zero charge, keeping its last time in power data to enforce a minimum gap between shouts.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import kotlin.math.max

class CustomOiPower : ActivatedPower() {
    override val id: ResourceLocation = OtherUtil.modResource("custom_oi")
    override val displayName: MutableComponent = Component.literal("Custom Oi")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Let out a charged shout that pushes enemies away"),
        Component.literal("Higher levels add buffs to nearby players")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/oi.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.FUN
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Levels outside 1 to 5 fall back to the level 1 cooldown.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 5000L
        2 -> 8000L
        3 -> 25000L
        4 -> 35000L
        5 -> 50000L
        else -> 5000L
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Missing data reads as 0, and the clamp keeps every scale factor below within its
        // intended range.
        val charge = getPowerDataFloat(player, "_charge_power", 0f).coerceIn(0f, 1f)
        // Ranges from 0.4 at no charge to 1.0 at full charge and only shortens buff duration.
        val chargeScale = 0.4f + (charge * 0.6f)
        playOiSound(player, charge)
        // Level 1 or lower only makes the sound, yet still reports a successful activation.
        if (level <= 1) return true

        val baseRadius = when (level) {
            2 -> 3.0
            3 -> 4.0
            4 -> 5.0
            5 -> 6.0
            else -> 3.0
        }
        val baseKnockback = when (level) {
            2 -> 0.6
            3 -> 0.9
            4 -> 1.2
            5 -> 1.5
            else -> 0.6
        }
        // Example at level 3 with charge 0.5: radius 4.0 × 0.8 = 3.2, push 0.9 × 0.75 = 0.675,
        // damage 3.0 × 0.75 = 2.25.
        val radius = baseRadius * (0.6 + (0.4 * charge))
        val knockbackStrength = baseKnockback * (0.5 + (0.5 * charge))
        val baseDamage = when (level) {
            2 -> 2.0f
            3 -> 3.0f
            4 -> 4.0f
            5 -> 5.0f
            else -> 0.0f
        }
        val damage = baseDamage * (0.5f + (0.5f * charge))

        applyKnockback(player, radius, knockbackStrength, damage)
        applyBuffs(player, level, radius, chargeScale)
        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        super.tick(player, level)
        if (level <= 0) return
        // Occasionally shout on its own, at most once per interval
        val now = System.currentTimeMillis()
        val lastRoll = getPowerDataLong(player, RANDOM_OI_KEY, 0L)
        // The gap is checked before the roll, and the timestamp is stored only on a successful
        // roll, so once 30 seconds pass every tick rolls again until one hits.
        if (now - lastRoll < RANDOM_OI_MIN_INTERVAL_MS) return
        if (player.random.nextFloat() <= RANDOM_OI_CHANCE) {
            playOiSound(player, 0f)
            setPowerData(player, RANDOM_OI_KEY, now)
        }
    }

    private fun playOiSound(player: ServerPlayer, chargePower: Float) {
        // Pitch falls from 1.05 at no charge to 0.6 at full charge, and volume rises from 0.6 to
        // 1.2. A null player means no listener is excluded, so the user hears it too.
        val pitch = 1.05f - (chargePower * 0.45f)
        val volume = 0.6f + (chargePower * 0.6f)
        player.level().playSound(
            null,
            player.blockPosition(),
            ModSounds.CUSTOM_OI.get(),
            SoundSource.PLAYERS,
            volume,
            pitch
        )
    }

    private fun applyKnockback(player: ServerPlayer, radius: Double, strength: Double, damage: Float) {
        val level = player.level() as? ServerLevel ?: return
        // The search area is a cube with side 2 × radius, so targets near its corners can sit
        // farther away than the radius.
        val area = AABB.ofSize(player.position(), radius * 2, radius * 2, radius * 2)
        val targets = level.getEntities(player, area) { entity -> isKnockbackTarget(player, entity) }
        for (entity in targets) {
            // Players are pushed but never damaged.
            val shouldDamage = entity !is ServerPlayer
            val direction = entity.position().subtract(player.position()).normalize()
            // Lift is at least 0.25 and only exceeds that when strength is above 0.625. For
            // example, at level 5 full charge the lift is 1.5 × 0.4 = 0.6.
            val knockbackVec = Vec3(
                direction.x * strength,
                max(0.25, strength * 0.4),
                direction.z * strength
            )
            entity.deltaMovement = entity.deltaMovement.add(knockbackVec)
            // Marks the entity so the server sends the changed velocity to clients.
            entity.hurtMarked = true
            if (shouldDamage && damage > 0f) {
                entity.hurt(player.damageSources().playerAttack(player), damage)
            }
        }
    }

    private fun applyBuffs(player: ServerPlayer, level: Int, radius: Double, chargeScale: Float) {
        if (level < 3) return
        val durationSeconds = when (level) {
            3 -> 10
            4 -> 15
            5 -> 20
            else -> 10
        }
        // Example at level 4 with no charge: 15 × 20 × 0.4 = 120 ticks. The result never drops
        // below 20 ticks.
        val durationTicks = (durationSeconds * 20 * chargeScale).toInt().coerceAtLeast(20)
        val serverLevel = player.level() as? ServerLevel ?: return
        val area = AABB.ofSize(player.position(), radius * 2, radius * 2, radius * 2)
        val targets = serverLevel.getEntities(player, area) { entity -> isBuffTarget(entity) }
            .filterIsInstance<ServerPlayer>()

        for (target in targets) {
            applyBuffsToTarget(target, level, durationTicks)
        }
        // getEntities excludes the user, so the user is buffed here rather than in the loop above.
        if (targets.none { it == player }) {
            applyBuffsToTarget(player, level, durationTicks)
        }
    }

    private fun applyBuffsToTarget(target: ServerPlayer, level: Int, durationTicks: Int) {
        // Amplifier 0 gives the first effect level, with no particles, while the effect icon is
        // still shown.
        target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks, 0, false, false, true))
        if (level >= 4) {
            // Level 4 adds strength and level 5 adds jump boost, each with the same duration as
            // speed.
            target.addEffect(MobEffectInstance(MobEffects.DAMAGE_BOOST, durationTicks, 0, false, false, true))
        }
        if (level >= 5) {
            target.addEffect(MobEffectInstance(MobEffects.JUMP, durationTicks, 0, false, false, true))
        }
    }

    private fun isKnockbackTarget(player: ServerPlayer, entity: Entity): Boolean {
        if (entity !is LivingEntity || !entity.isAlive) return false
        return entity != player
    }

    private fun isBuffTarget(entity: Entity): Boolean {
        return entity is ServerPlayer && entity.isAlive
    }

    companion object {
        private const val RANDOM_OI_KEY = "custom_oi_random_last"
        /**
         * The chance is checked per tick with nextFloat, about one tick in a thousand once the
         * interval has passed.
         */
        private const val RANDOM_OI_CHANCE = 0.001f
        private const val RANDOM_OI_MIN_INTERVAL_MS = 30_000L
    }
}
