/*
 * Grants a timed set of effects that can only be started at night, with level 5 also allowed from
 * day time 11000. Activation records a start time. onDurationTick then waits two seconds and fires
 * a one-time burst of sound, particles, a zero-power explosion and, from level 3, knockback. After
 * the burst it reapplies short effects and particles every tick until the duration ends. Two
 * per-player power data keys, the trigger flag and the start time, carry this state between ticks
 * and are reset on expiry and on removal; activating again while active ends the power early and
 * sets the cooldown.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import kotlin.math.cos
import kotlin.math.sin

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level

class NightFuryPower : DurationPower() {
    override val id: ResourceLocation = OtherUtil.modResource("night_fury")
    override val displayName = Component.m_237113_("Night Fury")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Unleash powerful buffs during the night"),
        Component.m_237113_("Only works after sunset")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/night_fury.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.C
    override val maxLevel: Int = 5

    /**
     * Cost is 4 at every level.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(4)

    /**
     * Cooldown drops from 720_000 at level 1 to 180_000 at levels 4 and 5; unknown levels use
     * 600_000, the level 2 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 720_000L
            2 -> 600_000L
            3 -> 480_000L
            4 -> 180_000L
            5 -> 180_000L
            else -> 600_000L
        }
    }

    /**
     * Duration rises from 90_000 at level 1 to 240_000 at level 5; unknown levels get the level 2
     * value.
     */
    override fun getDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 90_000L
            2 -> 120_000L
            3 -> 150_000L
            4 -> 180_000L
            5 -> 240_000L
            else -> 120_000L
        }
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        if (!isNightAllowed(player, level)) return PowerActivationResult.Failure(Component.m_237113_("Power only works at night!"))
        return PowerActivationResult.Success
    }

    /**
     * Works as a toggle: while active, it runs the expiry cleanup itself, zeroes the end time,
     * sets a cooldown under the id path plus "_duration", e.g. "night_fury_duration", and returns
     * true without calling super.onActivate.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        if (isActive(player)) {
            onDurationExpire(player, level)
            setActivationEndTime(player, 0L)
            val cooldownId = "${id.m_135815_()}_duration"
            setCooldown(player, cooldownId, getCooldownDuration(player, level))
            player.m_213846_(Component.m_237113_("Night Fury deactivated."))
            return true
        }
        return super.onActivate(player, level)
    }

    /**
     * Only resets the burst state; effects come later from onDurationTick.
     */
    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        setPowerData(player, NF_TRIGGERED_KEY, false)
        setPowerData(player, NF_START_TIME_KEY, System.currentTimeMillis())
        return true
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // The burst fires once, two seconds after activation; buffs apply from then on
        if (!getPowerDataBoolean(player, NF_TRIGGERED_KEY, false)) {
            // A missing start time reads as 0, so the elapsed time is huge and the burst fires on
            // the first tick. With a start of 10_000 and a current time of 11_500 the elapsed time
            // is 1_500, so it keeps waiting.
            val start = getPowerDataLong(player, NF_START_TIME_KEY, 0L)
            if (System.currentTimeMillis() - start >= 2_000L) {
                triggerNightFuryBurst(player, level)
                setPowerData(player, NF_TRIGGERED_KEY, true)
            }
            // The tick that fires the burst applies no effects; they start on the next tick.
            return
        }
        applyBuffs(player, level)
        val serverLevel = player.m_284548_()
        // Particles appear only on even game times, so every other tick, offset up to 0.3 either
        // way on x and z.
        if (serverLevel.m_46467_() % 2L == 0L) {
            val r = serverLevel.f_46441_
            serverLevel.m_8767_(
                ParticleTypes.f_123744_,
                player.m_20185_() + (r.m_188500_() - 0.5) * 0.6,
                player.m_20186_() + 0.5,
                player.m_20189_() + (r.m_188500_() - 0.5) * 0.6,
                1, 0.3, 0.2, 0.3, 0.01
            )
        }
    }

    /**
     * Removes the five effects that applyBuffs adds, then clears both keys so a later activation
     * starts fresh.
     */
    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        player.m_21195_(MobEffects.f_19596_)
        player.m_21195_(MobEffects.f_19600_)
        player.m_21195_(MobEffects.f_19606_)
        player.m_21195_(MobEffects.f_19611_)
        player.m_21195_(MobEffects.f_19603_)
        setPowerData(player, NF_TRIGGERED_KEY, false)
        setPowerData(player, NF_START_TIME_KEY, 0L)
    }

    /**
     * Effects are only removed while the power is active, but the two keys are reset in every
     * case.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        if (isActive(player)) {
            player.m_21195_(MobEffects.f_19596_)
            player.m_21195_(MobEffects.f_19600_)
            player.m_21195_(MobEffects.f_19606_)
            player.m_21195_(MobEffects.f_19611_)
            player.m_21195_(MobEffects.f_19603_)
            setActivationEndTime(player, 0L)
        }
        setPowerData(player, NF_TRIGGERED_KEY, false)
        setPowerData(player, NF_START_TIME_KEY, 0L)
    }

    private fun triggerNightFuryBurst(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_284548_()
        serverLevel.m_5594_(null, player.m_20183_(), ModSounds.NIGHT_FURY.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // Explosion power 0.0f with ExplosionInteraction.NONE gives the blast effect without
        // breaking blocks.
        serverLevel.m_254849_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.0f, Level.ExplosionInteraction.NONE)
        // 20 particles at angles of 2π·i/20, which are 18 degree steps, on a circle of radius 2.0,
        // one block above the player.
        for (i in 0 until 20) {
            val angle = 2.0 * Math.PI * i / 20
            serverLevel.m_8767_(
                ParticleTypes.f_123810_,
                player.m_20185_() + cos(angle) * 2.0,
                player.m_20186_() + 1.0,
                player.m_20189_() + sin(angle) * 2.0,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
        // From level 3, each living entity in the player's box grown by 8.0, except the player
        // (matched by UUID), is pushed along the player-to-target offset after m_82541_, scaled by
        // 1.5 on x and z, with a fixed 0.3 upward.
        if (level >= 3) {
            val nearby = serverLevel.m_6443_(LivingEntity::class.java, player.m_20191_().m_82400_(8.0)) { it.m_20148_() != player.m_20148_() }
            nearby.forEach { target ->
                val dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_()
                target.m_5997_(dir.f_82479_ * 1.5, 0.3, dir.f_82481_ * 1.5)
            }
        }
    }

    /**
     * Effects last 60 ticks (220 for f_19611_) and are reapplied every tick, so they stay on while
     * ticking continues and run out afterwards. speedAmp and strengthAmp use the same table: 1 at
     * level 1, 2 at levels 2 and 3, 3 at levels 4 and 5, and 1 otherwise.
     */
    private fun applyBuffs(player: ServerPlayer, level: Int) {
        val speedAmp = when (level) {
            1 -> 1
            2 -> 2
            3 -> 2
            4 -> 3
            5 -> 3
            else -> 1
        }
        val strengthAmp = when (level) {
            1 -> 1
            2 -> 2
            3 -> 2
            4 -> 3
            5 -> 3
            else -> 1
        }
        player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 60, speedAmp, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19600_, 60, strengthAmp, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19603_, 60, 2, false, false, false))
    }

    private fun isNightAllowed(player: ServerPlayer, level: Int): Boolean {
        // Game time is reduced modulo 24000, so 36500 becomes 12500, which counts as night.
        val time = (player.m_9236_().m_46468_() % 24000L).toInt()
        // Day time 0 is sunrise and 12000 sunset, so the night runs from 12000 to 23999.
        val isNight = time >= 12000
        if (isNight) return true
        // Only level 5 also accepts 11000..11999. 12000 has already passed above.
        val isSunset = time in 11000..12000
        return level >= 5 && isSunset
    }

    companion object {
        /**
         * Keys into per-player power data: the flag that marks the burst as fired, and the
         * activation time in milliseconds from System.currentTimeMillis.
         */
        private const val NF_TRIGGERED_KEY = "_nf_triggered"
        private const val NF_START_TIME_KEY = "_nf_start_time"
    }
}
