/*
 * Implements a flight power with two modes that share per-player flags and timers in the
 * CompoundVData power tag: hover, which grants flight abilities at a level-scaled speed while
 * `_hover_active` is set, and a dash that launches the player along their look direction and then
 * glides. executeActivation checks the cooldown, whether the player is airborne, and the food
 * cost. It then ends any hover, writes the dash timers and applies the launch. tick runs each
 * server tick: it restores the saved fly speed, tracks dash speed, and on landing may set off a
 * crouch-triggered explosion scaled by peak speed before clearing both modes.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Allows double-jump to hover and activation to dash and glide.
 */
class FlightPower : ActivatedPower() {
    /**
     * All four durations are in game ticks and are added to the world game time to make absolute
     * deadlines, so they stay valid across ticks without counting down.
     */
    companion object {
        private const val DASH_COOLDOWN_TICKS = 40L
        private const val DASH_SMOKE_TICKS = 60L
        private const val DASH_IMPACT_TICKS = 60L
        private const val DASH_FALL_IMMUNITY_TICKS = 20L
    }
    
    override val id: ResourceLocation = OtherUtil.modResource("flight")
    override val displayName = Component.m_237113_("Flight")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Double-jump to hover"),
        Component.m_237113_("Activate to dash and glide"),
        Component.m_237113_("Immune to fall damage")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/flight.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.A
    override val maxLevel: Int = 5
    
    /**
     * Both the cost and the cooldown are empty here; food use and the dash cooldown are handled
     * inside this class instead.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0
    
    /**
     * Returns false without changing any state when the dash is still cooling down, the player is
     * on the ground, or they cannot pay the food cost. Only after all three checks pass is
     * anything written.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val cvData = CompoundVData.getCompoundVData(player)
        val currentTime = player.m_9236_().m_46467_()
        // A missing key reads as 0, so the first dash is never blocked by the cooldown.
        val readyAt = cvData.powerData.m_128454_("_dash_cooldown_until")
        if (currentTime < readyAt) {
            return false
        }
        
        if (player.m_20096_()) {
            player.m_213846_(Component.m_237113_("You must be airborne to dash!"))
            return false
        }
        
        // The food is paid before any dash state is written, so a failed payment leaves hover and
        // the timers untouched.
        if (!applyDashImmediateCost(player, level)) {
            return false
        }

        if (cvData.powerData.m_128471_("_hover_active")) {
            disableHover(player)
            player.m_5661_(Component.m_237113_("Hover disabled for dash").m_130940_(ChatFormatting.YELLOW), true)
        }
        
        cvData.powerData.m_128379_("_dash_active", true)
        // With a 40-tick cooldown and 60-tick smoke and impact windows, a dash at time 1000 can be
        // repeated at 1040, and it smokes and can explode until 1100.
        cvData.powerData.m_128356_("_dash_cooldown_until", currentTime + DASH_COOLDOWN_TICKS)
        cvData.powerData.m_128356_("_dash_smoke_until", currentTime + DASH_SMOKE_TICKS)
        cvData.powerData.m_128356_("_dash_impact_until", currentTime + DASH_IMPACT_TICKS)
        cvData.powerData.m_128379_("_dash_impact_used", false)
        // The peak is reset to 0 so that tick's running maximum measures only this dash.
        cvData.powerData.m_128347_("_dash_peak_speed", 0.0)
        cvData.powerData.m_128405_("_dash_level", level)
        CompoundVData.setCompoundVData(player, cvData)
        
        executeDash(player, level)
        
        return true
    }
    
    /**
     * The order matters. Leftover hover state is cleaned up first, then dash speed is sampled
     * before the ground check, so a landing tick still sees the latest speed when it sizes the
     * impact.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        val cvData = CompoundVData.getCompoundVData(player)
        val hoverActive = cvData.powerData.m_128471_("_hover_active")
        val dashActive = cvData.powerData.m_128471_("_dash_active")
        // A stored previous fly speed means hover changed the abilities, so its presence marks
        // hover as still applied even after the flag is cleared.
        val wasHovering = cvData.powerData.m_128441_("_prev_fly_speed")
        
        if (!hoverActive && wasHovering) {
            disableHover(player)
        }
        
        if (dashActive) {
            // This is refreshed on every airborne dash tick, so the immunity always reaches 20
            // ticks past the last tick spent dashing.
            cvData.powerData.m_128356_("_dash_fall_immunity_until", player.m_9236_().m_46467_() + DASH_FALL_IMMUNITY_TICKS)
            val currentSpeed = player.m_20184_().m_82553_()
            val peakSpeed = kotlin.math.max(currentSpeed, cvData.powerData.m_128459_("_dash_peak_speed"))
            cvData.powerData.m_128347_("_dash_last_speed", currentSpeed)
            cvData.powerData.m_128347_("_dash_peak_speed", peakSpeed)
            CompoundVData.setCompoundVData(player, cvData)
        }
        
        // Landing resolves the impact before the dash flag is cleared, then ends both modes and
        // skips the airborne upkeep below.
        if (player.m_20096_()) {
            if (shouldTriggerDashImpact(player, cvData)) {
                triggerDashImpact(player, cvData)
            }
            if (hoverActive) {
                disableHover(player)
            }
            if (dashActive) {
                disableDash(player)
            }
            return
        }
        
        if (hoverActive) {
            ensureHoverAbilities(player, level)
            consumeHoverHunger(player, level)
        }
        
        if (dashActive) {
            // Gliding is restarted each tick so the dash keeps gliding even if the glide state
            // drops.
            if (!player.m_21255_()) {
                player.m_36320_()
            }
            consumeDashHunger(player, level)
            spawnDashSmoke(player)
        }
    }

    /**
     * The fly speed in place before hover is saved only once, so later ticks do not overwrite the
     * original with the hover speed.
     */
    private fun ensureHoverAbilities(player: ServerPlayer, level: Int) {
        val cvData = CompoundVData.getCompoundVData(player)
        if (!cvData.powerData.m_128441_("_prev_fly_speed")) {
            cvData.powerData.m_128350_("_prev_fly_speed", player.m_150110_().m_35942_())
        }
        player.m_150110_().f_35936_ = true
        player.m_150110_().f_35935_ = true
        // Outside creative mode, instabuild is forced off, so the hunger checks that skip on that
        // flag still drain food.
        if (!player.m_7500_()) {
            player.m_150110_().f_35937_ = false
        }
        player.m_150110_().m_35943_(getHoverSpeed(level))
        player.m_6885_()
        CompoundVData.setCompoundVData(player, cvData)
    }

    /**
     * Restores the saved speed and removes the key, which also stops tick from calling this again.
     * Flight permission is revoked only when the player has no FLIGHT gene and is not in creative
     * or spectator mode.
     */
    private fun disableHover(player: ServerPlayer) {
        val cvData = CompoundVData.getCompoundVData(player)
        cvData.powerData.m_128379_("_hover_active", false)
        if (cvData.powerData.m_128441_("_prev_fly_speed")) {
            player.m_150110_().m_35943_(cvData.powerData.m_128457_("_prev_fly_speed"))
            cvData.powerData.m_128473_("_prev_fly_speed")
        }
        
        val keepFlying = GenesData.hasGene(player, ModGenes.FLIGHT) || player.m_7500_() || player.m_5833_()
        if (!keepFlying) {
            player.m_150110_().f_35936_ = false
            player.m_150110_().f_35935_ = false
        }
        
        player.m_6885_()
        CompoundVData.setCompoundVData(player, cvData)
    }

    /**
     * The fall-immunity deadline is extended here too, so ending a dash from hunger in mid-air
     * still gives 20 ticks of protection.
     */
    private fun disableDash(player: ServerPlayer) {
        val cvData = CompoundVData.getCompoundVData(player)
        cvData.powerData.m_128379_("_dash_active", false)
        cvData.powerData.m_128356_("_dash_fall_immunity_until", player.m_9236_().m_46467_() + DASH_FALL_IMMUNITY_TICKS)
        CompoundVData.setCompoundVData(player, cvData)
        if (player.m_21255_()) {
            player.m_36321_()
        }
    }

    /**
     * Hunger is drained only on ticks where the game time is a multiple of the interval. At level
     * 3 that means one food point every 35 ticks, and hover ends once food reaches 0.
     */
    private fun consumeHoverHunger(player: ServerPlayer, level: Int) {
        if (player.m_150110_().f_35937_) return
        val interval = getHungerIntervalTicks(level)
        if (player.m_9236_().m_46467_() % interval != 0L) return
        if (player.m_36324_().m_38702_() > 0) {
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
        } else {
            disableHover(player)
        }
    }
    
    /**
     * The unit look vector is scaled by the level power. At level 3 (3.0), looking straight ahead
     * gives a speed of 3.0 blocks per tick. Marking the player as hurt pushes the new velocity to
     * the client.
     */
    private fun executeDash(player: ServerPlayer, level: Int) {
        val lookVec = player.m_20154_()
        val power = getDashPower(level)
        
        val velocity = Vec3(lookVec.f_82479_, lookVec.f_82480_, lookVec.f_82481_).m_82490_(power)
        player.m_20256_(velocity)
        player.f_19864_ = true
        player.m_36320_()
        
        player.m_284548_().m_8767_(
            ParticleTypes.f_123813_,
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            1, 0.0, 0.0, 0.0, 0.0
        )
        
        player.m_9236_().m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_11913_,
            SoundSource.PLAYERS,
            0.8f,
            1.0f
        )
        player.m_9236_().m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_11893_,
            SoundSource.PLAYERS,
            1.0f,
            0.9f
        )
    }
    
    /**
     * These values also serve as the top speed that triggerDashImpact divides by when it works out
     * the speed ratio.
     */
    private fun getDashPower(level: Int): Double {
        return when (level) {
            1 -> 2.2
            2 -> 2.6
            3 -> 3.0
            4 -> 3.4
            5 -> 3.8
            else -> 2.2
        }
    }

    private fun getHoverSpeed(level: Int): Float {
        return when (level) {
            1 -> 0.020f
            2 -> 0.030f
            3 -> 0.035f
            4 -> 0.040f
            5 -> 0.045f
            else -> 0.030f
        }
    }

    /**
     * Unknown levels fall back to the level 1 interval of 20 ticks, the fastest drain.
     */
    private fun getHungerIntervalTicks(level: Int): Long {
        return when (level) {
            1 -> 20L   // full point every 1 second
            2 -> 25L   // ~0.8 points per second
            3 -> 35L   // ~0.57 points per second
            4 -> 100L   // ~0.2 points per second
            5 -> 200L  // ~0.1 points per second
            else -> 20L
        }
    }

    /**
     * Same timing as the hover drain, but running out of food ends the dash and keeps the hover
     * running.
     */
    private fun consumeDashHunger(player: ServerPlayer, level: Int) {
        if (player.m_150110_().f_35937_) return
        val interval = getHungerIntervalTicks(level)
        if (player.m_9236_().m_46467_() % interval != 0L) return
        if (player.m_36324_().m_38702_() > 0) {
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
        } else {
            disableDash(player)
        }
    }

    /**
     * The cost is 3 food minus 0.5 per level above 1, with a floor of 1. Level 2 costs 2.5, which
     * is paid as 2 food points plus 2.0 exhaustion for the half point. Level 4 costs 1.5, paid as
     * 1 point plus exhaustion. Level 5 costs 1 point. Instabuild players pay nothing.
     */
    private fun applyDashImmediateCost(player: ServerPlayer, level: Int): Boolean {
        if (player.m_150110_().f_35937_) return true
        if (player.m_36324_().m_38702_() <= 0) return false

        val rawCost = 3.0 - (level - 1) * 0.5
        val cost = rawCost.coerceAtLeast(1.0)
        val fullPoints = cost.toInt()
        val needsHalf = (cost - fullPoints) >= 0.25

        // Only the whole points must be affordable. The half point is added as exhaustion and can
        // never fail.
        if (player.m_36324_().m_38702_() < fullPoints) {
            return false
        }

        if (fullPoints > 0) {
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - fullPoints)
        }
        if (needsHalf) {
            player.m_36399_(2.0f)
        }

        return true
    }

    /**
     * Smoke is spawned 0.6 blocks behind the look direction and 0.3 blocks up. It stops after the
     * smoke deadline even while the dash is still active.
     */
    private fun spawnDashSmoke(player: ServerPlayer) {
        val cvData = CompoundVData.getCompoundVData(player)
        val until = cvData.powerData.m_128454_("_dash_smoke_until")
        if (player.m_9236_().m_46467_() > until) return
        val level = player.m_9236_() as? ServerLevel ?: return
        val back = player.m_20154_().m_82490_(-0.6)
        level.m_8767_(
            ParticleTypes.f_123762_,
            player.m_20185_() + back.f_82479_,
            player.m_20186_() + 0.3,
            player.m_20189_() + back.f_82481_,
            6,
            0.12,
            0.12,
            0.12,
            0.01
        )
    }

    /**
     * An impact needs three things: a landing within the impact window, no earlier impact from
     * this dash, and the player crouching at that moment.
     */
    private fun shouldTriggerDashImpact(player: ServerPlayer, cvData: CompoundVData): Boolean {
        val now = player.m_9236_().m_46467_()
        val until = cvData.powerData.m_128454_("_dash_impact_until")
        if (now > until) return false
        if (cvData.powerData.m_128471_("_dash_impact_used")) return false
        return player.m_6047_()
    }

    private fun triggerDashImpact(player: ServerPlayer, cvData: CompoundVData) {
        val level = player.m_9236_()
        // The peak speed is used when it was recorded. Otherwise the last sampled speed is used.
        val speed = cvData.powerData.m_128459_("_dash_peak_speed").takeIf { it > 0.0 }
            ?: cvData.powerData.m_128459_("_dash_last_speed")
        val dashLevel = cvData.powerData.m_128451_("_dash_level").coerceIn(1, 5)
        val maxSpeed = getDashPower(dashLevel)
        // Speed is normalized against the launch power for the level and clamped to 0..1. For
        // example, at level 3 a peak of 2.1 gives a ratio of 0.7 and a strength of 2.8 + 2.0 × 0.7
        // = 4.2. Because 0.7 reaches the level 3 threshold, the explosion also breaks blocks.
        val ratio = if (maxSpeed > 0.0) (speed / maxSpeed).coerceIn(0.0, 1.0) else 0.0
        val (minStrength, maxStrength) = getDashExplosionStrengthRange(dashLevel)
        val strength = (minStrength + (maxStrength - minStrength) * ratio).toFloat()
        val interaction = when {
            dashLevel >= 4 && ratio >= 0.4 -> Level.ExplosionInteraction.BLOCK
            dashLevel == 3 && ratio >= 0.7 -> Level.ExplosionInteraction.BLOCK
            else -> Level.ExplosionInteraction.NONE
        }

        // The impact is marked used before the explosion and saved together with a 20-tick
        // explosion-immunity deadline.
        cvData.powerData.m_128379_("_dash_impact_used", true)
        cvData.powerData.m_128356_("_dash_explosion_immunity_until", level.m_46467_() + 20L)
        CompoundVData.setCompoundVData(player, cvData)

        // Levels 1 and 2 never break blocks through the explosion. Instead, a fast enough landing
        // (a ratio of at least 0.95 or 0.75) destroys only the block under the player, with drops.
        if (dashLevel <= 2) {
            val stepPos = player.m_20183_().m_7495_()
            val threshold = when (dashLevel) {
                1 -> 0.95
                2 -> 0.75
                else -> null
            }
            if (threshold != null && ratio >= threshold) {
                val serverLevel = level as? ServerLevel
                serverLevel?.m_46953_(stepPos, true, player)
            }
        }

        // The player is passed as the source of the explosion, centred at their feet.
        level.m_254849_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), strength, interaction)
    }

    /**
     * Each pair is the minimum and maximum explosion strength. triggerDashImpact interpolates
     * between them using the speed ratio.
     */
    private fun getDashExplosionStrengthRange(level: Int): Pair<Double, Double> {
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
