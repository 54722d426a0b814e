/*
 * A charged shout power. Activation reads a stored charge fraction and plays a sound scaled by it.
 * From level 2 it pushes and hurts nearby living entities, with radius, strength and damage scaled
 * by level and charge. From level 3 it also gives potion effects to nearby players and the user,
 * gated by a separate game-tick cooldown kept in power data. Independently, tick plays an
 * uncharged shout at random, throttled by a wall-clock timestamp stored under its own power-data
 * key.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import kotlin.math.max

/**
 * Oi Power: Activated shout that uses charged power.
 * Level 1: shout sound only.
 * Level 2+: scaled knockback/damage.
 * Level 3+: Regeneration buff for nearby players (90 s cooldown).
 * Level 4+: adds Resistance to buff area.
 * Level 5+: adds Speed to buff area.
 */
class OiPower : ActivatedPower() {

    override val id = OtherUtil.modResource("oi")
    override val displayName = Component.literal("Oi")
    override val description = listOf(
        Component.literal("Let out a charged shout that pushes enemies away"),
        Component.literal("Higher levels add buffs to nearby players")
    )
    override val icon = OtherUtil.modResource("textures/power/oi.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.FUN
    override val maxLevel = 5
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost()

    /**
     * Cooldown grows with level; any level outside 1..5 falls back to level 1's value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 5_000L
        2 -> 8_000L
        3 -> 25_000L
        4 -> 35_000L
        5 -> 50_000L
        else -> 5_000L
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Defaults to 0 when no charge is stored, so an uncharged shout gets the minimum scaling
        // below.
        val chargePower = getPowerDataFloat(player, "_charge_power", 0f).coerceIn(0f, 1f)
        // Ranges from 0.4 to 1.0 (charge 0.5 gives 0.7) and only scales buff duration.
        val chargeScale = 0.4f + (0.6f * chargePower)
        playOiSound(player, chargePower)

        // Level 1 only plays the sound, but it still counts as a successful activation.
        if (level <= 1) {
            return true
        }

        val baseRadius = when (level) {
            2 -> 3.0
            3 -> 4.0
            4 -> 5.0
            5 -> 6.0
            else -> 3.0
        }
        val baseStrength = when (level) {
            2 -> 0.6
            3 -> 0.9
            4 -> 1.2
            5 -> 1.5
            else -> 0.6
        }
        // Radius runs from 60% to 100% of base (level 5: 3.6 uncharged, 6.0 fully charged), and
        // strength runs from 50% to 100%.
        val radius = baseRadius * (0.6 + 0.4 * chargePower)
        val strength = baseStrength * (0.5 + 0.5 * chargePower)
        val baseDamage = when (level) {
            2 -> 2.0f
            3 -> 3.0f
            4 -> 4.0f
            5 -> 5.0f
            else -> 0f
        }
        // For example, level 3 at charge 0.5 gives 3.0 * 0.75 = 2.25 damage.
        val damage = baseDamage * (0.5f + 0.5f * chargePower)

        // Knockback and buffs share the same charge-scaled radius.
        applyKnockback(player, radius, strength, damage)
        applyBuffs(player, level, radius, chargeScale)
        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        super.tick(player, level)
        if (level <= 0) return

        // Wall-clock milliseconds, unlike the buff cooldown, which counts game ticks.
        val now = System.currentTimeMillis()
        val lastRandom = getPowerDataLong(player, RANDOM_OI_KEY, 0L)
        // The stored time defaults to 0, so the first check passes; after that, random shouts are
        // at least 30 s apart.
        if (now - lastRandom < RANDOM_OI_MIN_INTERVAL_MS) return

        // Once the interval has passed, every tick rolls a 0.1% chance, and the timestamp only
        // moves when a shout actually plays.
        if (player.random.nextFloat() <= RANDOM_OI_CHANCE) {
            playOiSound(player, 0f)
            setPowerData(player, RANDOM_OI_KEY, now)
        }
    }

    private fun playOiSound(player: ServerPlayer, chargePower: Float) {
        // As charge goes from 0 to 1, pitch drops from 1.05 to 0.6 and volume rises from 0.6 to
        // 1.2.
        val pitch = 1.05f - (chargePower * 0.45f)
        val volume = 0.6f + (chargePower * 0.6f)
        player.level().playSound(
            null,
            player.blockPosition(),
            ModSounds.OI.get(),
            SoundSource.PLAYERS,
            volume,
            pitch
        )
    }

    private fun applyKnockback(player: ServerPlayer, radius: Double, strength: Double, damage: Float) {
        val level = player.level() as? ServerLevel ?: return
        // The box is centred on the player and each side is 2 * radius long, so it is a cube and
        // its corners reach past the radius.
        val area = AABB.ofSize(player.position(), radius * 2, radius * 2, radius * 2)
        val targets = level.getEntities(player, area) { it is LivingEntity && it.isAlive && it != player }

        for (target in targets) {
            val isPlayerTarget = target is ServerPlayer
            // A target standing exactly at the user's position normalizes to a zero vector and
            // gets only the vertical push.
            val direction = target.position().subtract(player.position()).normalize()
            // Vertical lift is never below 0.25; strength 1.5 gives 0.6, while strength 0.3 is
            // raised to 0.25.
            val knockback = Vec3(
                direction.x * strength,
                max(0.25, strength * 0.4),
                direction.z * strength
            )
            target.deltaMovement = target.deltaMovement.add(knockback)
            target.hasImpulse = true

            // Players are pushed but never damaged, and zero damage skips the hurt call.
            if (!isPlayerTarget && damage > 0f) {
                target.hurt(player.damageSources().playerAttack(player), damage)
            }
        }
    }

    private fun applyBuffs(player: ServerPlayer, level: Int, radius: Double, chargeScale: Float) {
        if (level < 3) return

        val now = player.level().gameTime
        val cooldownTicks = 1800L
        // A first shout (no stored time) is never on cooldown, however young the world.
        val lastBuffTime = getPowerDataLong(player, "_oi_last_buff_time", now - cooldownTicks)
        if (now - lastBuffTime < cooldownTicks) {
            // Remaining time in whole seconds, rounded down; 10 ticks after a buff, (1800 - 10) /
            // 20 = 89.
            val remaining = (cooldownTicks - (now - lastBuffTime)) / 20
            player.displayClientMessage(Component.literal("OI Buffs available in ${remaining}s").withStyle(ChatFormatting.GOLD), true)
            return
        }

        val baseSeconds = when (level) {
            3 -> 10
            4 -> 15
            5 -> 20
            else -> 10
        }
        // For example, level 4 with chargeScale 0.7 gives 15 * 20 * 0.7 = 210 ticks, and the
        // result is never below 20 ticks (1 s).
        val durationTicks = (baseSeconds * 20 * chargeScale).toInt().coerceAtLeast(20)
        val serverLevel = player.level() as? ServerLevel ?: return
        
        val area = AABB.ofSize(player.position(), radius * 2, radius * 2, radius * 2)
        
        // Only living players in the box are buffed; the user is passed as the excluded entity.
        val targets = serverLevel.getEntities(player, area) { it is ServerPlayer && it.isAlive }
            .map { it as ServerPlayer }
        
        // Apply buffs to all collected targets
        for (target in targets) {
            applyBuffsToTarget(target, level, durationTicks)
        }
        
        // Also apply to self if not among the targets
        if (!targets.any { it == player }) {
            applyBuffsToTarget(player, level, durationTicks)
        }

        // The time is stored only after buffs are given, so shouting during the cooldown does not
        // extend it.
        setPowerData(player, "_oi_last_buff_time", now)
        player.displayClientMessage(Component.literal("OI Buffs Applied!").withStyle(ChatFormatting.GREEN), true)
    }

    private fun applyBuffsToTarget(target: ServerPlayer, level: Int, durationTicks: Int) {
        // Amplifier 0, not ambient, particles hidden, icon shown; re-applying just hands the
        // effect to addEffect again.
        target.addEffect(MobEffectInstance(MobEffects.REGENERATION, durationTicks, 0, false, false, true))
        if (level >= 4) {
            target.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, durationTicks, 0, false, false, true))
        }
        if (level >= 5) {
            target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks, 0, false, false, true))
        }
    }

    companion object {
        /**
         * Power-data key for the last random shout time in milliseconds.
         */
        private const val RANDOM_OI_KEY = "oi_random_last"
        private const val RANDOM_OI_CHANCE = 0.001f
        private const val RANDOM_OI_MIN_INTERVAL_MS = 30_000L
    }
}
