/*
 * Implements a toggled mobility power with two density modes, picked once when it is switched on:
 * light if the player is crouching at that moment, heavy otherwise, stored as 1 or 0 under
 * MODE_KEY. onToggleOn adds that mode's attribute modifiers and plays a sound. onActiveTick
 * refreshes short potion effects every tick and drains food every 20 game ticks, forcing the power
 * off with a cooldown once food reaches zero. onToggleOff strips the modifiers, the effects and
 * the mode. The companion's triggerImpactFromFall turns a landing into an explosion scaled by fall
 * distance and level, with a two-tick debounce kept in the player's CompoundVData, while
 * forceCleanup removes the modifiers without needing an instance.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.level.Level

/**
 * Density Control (Tier A - Mobility).
 * Shift between heavy and light density modes.
 */
class DensityControlPower : ToggledPower() {
    override val id = OtherUtil.modResource("density_control")
    override val displayName: MutableComponent = Component.m_237113_("Density Control")
    override val description = listOf(
        Component.m_237113_("Shift between heavy and light density modes"),
        Component.m_237113_("Crouch to enable light mode when activating")
    )
    override val icon = OtherUtil.modResource("textures/power/density_control.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.A
    override val maxLevel = 5

    /**
     * Toggling costs nothing; the only price is the food drained while the power is active.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost.FREE
    }

    /**
     * Higher levels get shorter cooldowns, and levels outside 1 to 5 fall back to the level 1
     * value. The same value is used when low food forces the power off.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 20000L
            2 -> 18000L
            3 -> 15000L
            4 -> 12000L
            5 -> 10000L
            else -> 20000L
        }
    }

    /**
     * No extra condition can block turning the power on.
     */
    override fun canToggleOnCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Success
    }

    /**
     * The mode is fixed here from the crouch state at activation and is not re-read while active,
     * so crouching later does not switch modes. The method always returns true.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        val lightMode = player.m_6047_()
        setPowerData(player, MODE_KEY, if (lightMode) 1 else 0)

        if (lightMode) {
            applyLightAttributes(player)
        } else {
            applyHeavyAttributes(player)
        }

        player.m_9236_().m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            ModSounds.BLINK.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        return true
    }

    /**
     * Removes both modes' modifiers and effects whatever mode was active, then resets the stored
     * mode to heavy (0).
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        clearAttributes(player)
        player.m_21195_(MobEffects.f_19597_)
        player.m_21195_(MobEffects.f_19606_)
        player.m_21195_(MobEffects.f_19600_)
        player.m_21195_(MobEffects.f_19591_)
        player.m_21195_(MobEffects.f_19603_)
        player.m_21195_(MobEffects.f_19596_)

        setPowerData(player, MODE_KEY, 0)
    }

    /**
     * Effects last 60 ticks and are re-added every tick, so they stay on while active and lapse
     * within three seconds once ticking stops.
     */
    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val lightMode = getPowerDataInt(player, MODE_KEY, 0) == 1

        if (lightMode) {
            applyLightEffects(player, level)
        } else {
            applyHeavyEffects(player, level)
        }

        // Runs once per 20 game ticks, so drainHunger's rate is per second of game time at the
        // normal tick rate.
        if (player.m_9236_().m_46467_() % 20 == 0L) {
            drainHunger(player, level)

            // When the drain empties the food bar, this runs the normal toggle-off cleanup, calls
            // setActive(false) and sets a cooldown keyed by the id's path plus "_toggle", using
            // the current level's duration.
            if (player.m_36324_().m_38702_() <= 0) {
                onToggleOff(player, level)
                setActive(player, false)
                setCooldown(player, id.m_135815_() + "_toggle", getCooldownDuration(player, level))
                player.m_213846_(Component.m_237113_("§cDensity Control deactivated: not enough food."))
            }
        }
    }

    /**
     * Amplifier 0 is effect level I. For example, level 4 gives strength amplifier 2 and
     * resistance amplifier 1, and unknown levels get 0 for both.
     */
    private fun applyHeavyEffects(player: ServerPlayer, level: Int) {
        val strengthAmplifier = when (level) {
            1 -> 0
            2, 3 -> 1
            4, 5 -> 2
            else -> 0
        }
        val resistanceAmplifier = when (level) {
            1, 2 -> 0
            3, 4 -> 1
            5 -> 2
            else -> 0
        }

        // The three false flags make each effect non-ambient, with no particles and no icon.
        player.m_7292_(MobEffectInstance(MobEffects.f_19600_, 60, strengthAmplifier, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19606_, 60, resistanceAmplifier, false, false, false))
    }

    /**
     * For example, level 3 gives jump amplifier 1, while the speed effect stays at amplifier 0 at
     * every level.
     */
    private fun applyLightEffects(player: ServerPlayer, level: Int) {
        val jumpAmplifier = when (level) {
            1 -> 0
            2, 3 -> 1
            4, 5 -> 2
            else -> 0
        }

        if (player.m_6047_() && !player.m_20096_()) {
            // Crouching mid-air drops slow falling so the player falls at normal speed.
            player.m_21195_(MobEffects.f_19591_)
        } else {
            player.m_7292_(MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false, false))
        }
        player.m_7292_(MobEffectInstance(MobEffects.f_19603_, 60, jumpAmplifier, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false, false))
    }

    /**
     * Modifiers are added only when their UUID is absent, because adding the same UUID twice
     * throws. If the player has no knockback attribute, the method returns before the speed
     * modifier is added as well.
     */
    private fun applyHeavyAttributes(player: ServerPlayer) {
        val knockback = player.m_21051_(Attributes.f_22278_) ?: return

        if (knockback.m_22111_(HEAVY_KNOCKBACK_ID) == null) {
            knockback.m_22125_(
                AttributeModifier(
                    HEAVY_KNOCKBACK_ID,
                    "density_heavy_knockback",
                    1.0,
                    AttributeModifier.Operation.ADDITION
                )
            )
        }

        val speed = player.m_21051_(Attributes.f_22279_)
        if (speed != null && speed.m_22111_(HEAVY_SPEED_ID) == null) {
            speed.m_22125_(
                AttributeModifier(
                    HEAVY_SPEED_ID,
                    "density_heavy_speed",
                    -0.05,
                    AttributeModifier.Operation.ADDITION
                )
            )
        }
    }

    /**
     * Same guarded pattern as the heavy version, but each attribute is handled on its own, so a
     * missing knockback attribute does not skip the speed modifier.
     */
    private fun applyLightAttributes(player: ServerPlayer) {
        val knockback = player.m_21051_(Attributes.f_22278_)
        if (knockback != null && knockback.m_22111_(LIGHT_KNOCKBACK_ID) == null) {
            knockback.m_22125_(
                AttributeModifier(
                    LIGHT_KNOCKBACK_ID,
                    "density_light_knockback",
                    -0.5,
                    AttributeModifier.Operation.ADDITION
                )
            )
        }

        val speed = player.m_21051_(Attributes.f_22279_)
        if (speed != null && speed.m_22111_(LIGHT_SPEED_ID) == null) {
            speed.m_22125_(
                AttributeModifier(
                    LIGHT_SPEED_ID,
                    "density_light_speed",
                    0.05,
                    AttributeModifier.Operation.ADDITION
                )
            )
        }
    }

    /**
     * Removes all four modifiers whatever the mode, so no modifier from the other mode is left
     * behind after a later toggle.
     */
    private fun clearAttributes(player: ServerPlayer) {
        player.m_21051_(Attributes.f_22278_)?.m_22120_(HEAVY_KNOCKBACK_ID)
        player.m_21051_(Attributes.f_22278_)?.m_22120_(LIGHT_KNOCKBACK_ID)
        player.m_21051_(Attributes.f_22279_)?.m_22120_(HEAVY_SPEED_ID)
        player.m_21051_(Attributes.f_22279_)?.m_22120_(LIGHT_SPEED_ID)
    }

    /**
     * Food is removed in whole points from a fractional accumulator kept in power data. At level 4
     * (0.3 per call) the accumulator goes 0.3, 0.6, 0.9, then 1.2, which removes one point and
     * carries 0.2. At levels 1 and 2 the rate of 1.0 removes a point on every call.
     */
    private fun drainHunger(player: ServerPlayer, level: Int) {
        // Players with the instabuild (creative) ability lose no food, and their accumulator is
        // left unchanged.
        if (player.m_150110_().f_35937_) return

        val ratePerSecond = when (level) {
            1, 2 -> 1.0f
            3 -> 0.5f
            4 -> 0.3f
            5 -> 0.2f
            else -> 1.0f
        }

        var accum = getPowerDataFloat(player, HUNGER_ACCUM_KEY, 0.0f) + ratePerSecond
        val fullPoints = accum.toInt()
        // At zero food nothing is subtracted, and the accumulator is stored without taking off any
        // points.
        if (fullPoints > 0 && player.m_36324_().m_38702_() > 0) {
            player.m_36324_().m_38705_((player.m_36324_().m_38702_() - fullPoints).coerceAtLeast(0))
            accum -= fullPoints
        }
        setPowerData(player, HUNGER_ACCUM_KEY, accum.coerceAtLeast(0f))
    }

    companion object {
        private const val MODE_KEY = "_density_mode"
        private const val HUNGER_ACCUM_KEY = "_density_hunger_accum"
        private const val LAST_IMPACT_TICK_KEY = "_density_last_impact_tick"

        /**
         * These fixed UUIDs identify this power's modifiers, so the same modifiers can be found
         * and removed on later calls.
         */
        private val HEAVY_KNOCKBACK_ID: UUID = UUID.fromString("68d1d2b4-9a16-4f5c-bc0c-19b2d1b21a11")
        private val LIGHT_KNOCKBACK_ID: UUID = UUID.fromString("948ac9f8-7df3-4f7a-86b9-cf6d689c9a12")
        private val HEAVY_SPEED_ID: UUID = UUID.fromString("81d5e4a0-7991-4f36-9c08-1e7a0d98c4b1")
        private val LIGHT_SPEED_ID: UUID = UUID.fromString("d7dba9de-6aa8-49d4-8aa2-83e9b0f1b271")

        /**
         * Removes any density attribute modifiers left on the player.
         */
        fun forceCleanup(player: ServerPlayer) {
            // Does the same work as clearAttributes but needs no instance, so a caller that only
            // has the player can clear leftover modifiers.
            player.m_21051_(Attributes.f_22278_)?.m_22120_(HEAVY_KNOCKBACK_ID)
            player.m_21051_(Attributes.f_22278_)?.m_22120_(LIGHT_KNOCKBACK_ID)
            player.m_21051_(Attributes.f_22279_)?.m_22120_(HEAVY_SPEED_ID)
            player.m_21051_(Attributes.f_22279_)?.m_22120_(LIGHT_SPEED_ID)
        }

        /**
         * Falls under 2 blocks do nothing. The explosion is centred on the player and passes the
         * player as its source entity.
         */
        fun triggerImpactFromFall(player: ServerPlayer, level: Int, fallDistance: Float) {
            if (fallDistance < 2.0f) return

            val now = player.m_9236_().m_46467_()
            val data = CompoundVData.getCompoundVData(player)
            val lastImpact = data.powerData.m_128454_(LAST_IMPACT_TICK_KEY)
            // Debounce: a second call within 2 ticks of the last impact is ignored, and a missing
            // key reads as 0.
            if (now - lastImpact <= 2L) return

            // A fall of 12 or more blocks gives full strength. For example, level 3 falling 9
            // blocks gives normalized 0.75 and strength 2.8 + 2.0 × 0.75 = 4.3, and since level 3
            // needs 0.70 this explosion uses BLOCK interaction.
            val normalized = (fallDistance / 12.0f).coerceIn(0.0f, 1.0f)
            val (minStrength, maxStrength) = getImpactStrengthRange(level)
            val strength = (minStrength + (maxStrength - minStrength) * normalized).toFloat()
            // Levels 4 and 5 get block interaction from a 4.8-block fall (0.40) and level 3 from
            // 8.4 blocks (0.70). Levels 1 and 2 never get it through the explosion.
            val interaction = when {
                level >= 4 && normalized >= 0.40f -> Level.ExplosionInteraction.BLOCK
                level == 3 && normalized >= 0.70f -> Level.ExplosionInteraction.BLOCK
                else -> Level.ExplosionInteraction.NONE
            }

            // Both values are written and saved before the explosion runs, so the immunity window
            // and the debounce stamp are already stored while it happens.
            data.powerData.m_128356_("_dash_explosion_immunity_until", now + 20L)
            data.powerData.m_128356_(LAST_IMPACT_TICK_KEY, now)
            CompoundVData.setCompoundVData(player, data)

            // Level 1/2 has limited block-breaking landing behavior.
            if (level <= 2) {
                // Breaks only the one block under the player's block position, with drops, once
                // the fall reaches 11.4 blocks at level 1 (0.95) or 9 blocks at level 2 (0.75).
                val impactPos = player.m_20183_().m_7495_()
                val breakThreshold = if (level == 1) 0.95f else 0.75f
                if (normalized >= breakThreshold && player.m_9236_() is ServerLevel) {
                    player.m_9236_().m_46953_(impactPos, true, player)
                }
            }

            player.m_9236_().m_254849_(
                player,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                strength,
                interaction
            )
        }

        /**
         * Unknown levels use the level 1 range.
         */
        private fun getImpactStrengthRange(level: Int): Pair<Double, Double> {
            return when (level) {
                1 -> 1.5 to 2.8
                2 -> 2.0 to 3.6
                3 -> 2.8 to 4.8
                4 -> 3.4 to 5.8
                5 -> 4.0 to 7.2
                else -> 1.5 to 2.8
            }
        }
    }
}
