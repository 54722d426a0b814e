/*
 * Runs a timed power that keeps the player under a short, refreshed mob effect and, on every
 * duration tick, clears the player as target for living Monster mobs nearby.
 * executeDurationActivation applies the first effect. onDurationTick re-applies it every 20 game
 * ticks and scans for mobs on every tick. onDurationExpire removes the effect when the time runs
 * out. breakCamouflageFromAttack ends the duration early and starts the cooldown at once.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.monster.Creeper
import net.minecraft.world.entity.monster.Monster

class MobCamouflagePower : DurationPower() {
    override val id = OtherUtil.modResource("mob_camouflage")
    override val displayName: MutableComponent = Component.m_237113_("Mob Camouflage")
    override val description = listOf(
        Component.m_237113_("Hostile mobs ignore you for a short time"),
        Component.m_237113_("Breaks if you attack")
    )
    override val icon = OtherUtil.modResource("textures/power/mob_camouflage.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.D
    /**
     * Every per-level table below covers levels 1 to 5; any other level falls through to its else
     * branch.
     */
    override val maxLevel = 5

    /**
     * The cost is a flat 5 at every level.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(5)

    /**
     * Cooldown shrinks as level rises, so level 3 gives 480000. An out-of-range level gets 600000,
     * the same as level 2.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 720000L
        2 -> 600000L
        3 -> 480000L
        4 -> 360000L
        5 -> 300000L
        else -> 600000L
    }

    /**
     * The else value matches level 2, so an unexpected level behaves like level 2.
     */
    override fun getDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 120000L  // 2 minutes
        2 -> 180000L  // 3 minutes
        3 -> 240000L  // 4 minutes
        4 -> 300000L  // 5 minutes
        5 -> 420000L  // 7 minutes
        else -> 180000L
    }

    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        // Dividing by 1000 turns the duration into seconds, so level 5 gives 420000 / 1000 = 420
        // s. The 40-block radius in the message is fixed text and must be kept in step with the
        // radius in onDurationTick.
        val duration = (getDuration(player, level) / 1000).toInt()

        player.m_213846_(Component.m_237113_("§a👻 Mob Camouflage activated!"))
        player.m_213846_(Component.m_237113_("§e→ Duration: ${duration}s | Radius: 40 blocks"))
        player.m_213846_(Component.m_237113_("§c→ Will break if you attack!"))

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 0.5f, 0.7f)

        // Apply invisibility
        applyInvisibility(player, level)

        // Activation never fails once reached.
        return true
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // Off a ServerLevel the whole tick is skipped, including the mob scan.
        val serverLevel = player.m_9236_() as? ServerLevel ?: return

        // Re-apply invisibility periodically to keep the effect active
        if (serverLevel.m_46467_() % 20L == 0L) {
            // A 40-tick effect renewed every 20 ticks leaves a 20-tick margin, so the effect
            // should not lapse between refreshes.
            applyInvisibility(player, level)

            // Update particle effect around player (subtle wisps)
            if (serverLevel.f_46441_.m_188501_() < 0.3f) { // 30% chance each second
                serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    2, // Just 2 particles
                    0.3, 0.5, 0.3,
                    0.01
                )
            }
        }

        // Find living hostile mobs near the player and make them drop the player as target
        val radius = 40.0

        // Inflating the player's box by 40 on each axis makes a cube rather than a sphere. A mob
        // near a corner can be about 69 blocks away (40 × √3) and still be caught. Only mobs that
        // pass the alive check and are Monsters are returned.
        val nearbyMobs = serverLevel.m_6443_(
            Mob::class.java,
            player.m_20191_().m_82400_(radius)
        ) { it.m_6084_() && it is Monster }

        // This loop runs on every duration tick, not only on the 20-tick refresh, so a retargeting
        // mob is cleared again each tick.
        for (mob in nearbyMobs) {
            // Remove player from the mob's target
            if (mob.m_5448_() == player) {
                // Both calls are cleared together, so the mob keeps neither reference to the
                // player.
                mob.m_6710_(null)
                mob.m_6703_(null)
            }

            // Cancel creeper ignition if it is currently igniting
            if (mob is Creeper) {
                val swellProgress = mob.m_32320_(1.0f)
                if (swellProgress > 0f) {
                    // The reset runs only while swell progress is above zero, so idle creepers are
                    // left alone.
                    mob.m_32283_(-1)  // Reset ignition
                }

                // If the creeper targets the player, cancel it
                if (mob.m_5448_() == player) {
                    mob.m_6710_(null)
                    mob.m_6703_(null)
                }
            }
        }
    }

    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        // Removes the same effect that applyInvisibility grants, so nothing lingers after a normal
        // expiry.
        player.m_21195_(MobEffects.f_19609_)

        player.m_213846_(Component.m_237113_("§7Mob Camouflage expired"))
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 0.3f, 1.2f)
    }

    /**
     * Check if the player currently has mob camouflage
     */
    fun isCamouflageActive(player: ServerPlayer): Boolean = isActive(player)

    /**
     * Break camouflage when the player attacks
     */
    fun breakCamouflageFromAttack(player: ServerPlayer, level: Int) {
        // The early return means an attack made while inactive neither sends the message nor
        // restarts the cooldown.
        if (!isActive(player)) return

        // Remove invisibility immediately
        player.m_21195_(MobEffects.f_19609_)

        // End the duration effect early
        setActivationEndTime(player, 0L)

        player.m_213846_(Component.m_237113_("§c⚠ Camouflage broken by attacking!"))
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_,
            SoundSource.PLAYERS, 0.5f, 1.5f)

        // Set cooldown starting now
        val cooldownKey = "${id.m_135815_()}_duration"
        // The cooldown length follows the level table, so level 1 waits 720000 from the moment of
        // the attack.
        setCooldown(player, cooldownKey, getCooldownDuration(player, level))
    }

    private fun applyInvisibility(player: ServerPlayer, level: Int) {
        // The effect is applied at amplifier 0 for 40 ticks, with particles shown and the icon
        // hidden.
        player.m_7292_(MobEffectInstance(
            MobEffects.f_19609_,
            40,  // 2 seconds, refreshed every second for seamless effect
            0,
            false,
            true,   // showParticles
            false   // showIcon
        ))
    }
}
