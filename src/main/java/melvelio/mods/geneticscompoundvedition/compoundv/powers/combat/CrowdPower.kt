/*
 * Gives a passive power that, once every 20 ticks of the player's world, counts nearby living
 * entities that pass a facing check towards the player. It turns that count and the power level
 * into a tier, then applies a set of effects chosen by level and tier. tick smooths the tier using
 * a stable tier and a pending-drop counter kept in per-player power data: the tier rises at once
 * but falls only after two lower checks in a row. Each check also sends the watcher count and
 * stable tier to the player in a CrowdHudPacket. XP comes from being watched, and from kills while
 * the stored tier is above zero.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.CrowdHudPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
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

/**
 * A-TIER PASSIVE COMBAT POWER — CROWD POWER
 * 
 * Gain strength from being watched.
 * More entities looking at you = stronger buffs.
 */
class CrowdPower : PassivePower() {

    override val id          = OtherUtil.modResource("crowd_power")
    override val displayName = Component.m_237113_("Crowd Power")
    override val description = listOf(
        Component.m_237113_("Gain strength from being watched"),
        Component.m_237113_("More entities watching = stronger buffs")
    )
    override val icon        = OtherUtil.modResource("textures/power/crowd_power.png")
    override val category    = PowerCategory.COMBAT
    override val tier        = PowerTier.A
    override val maxLevel    = 5

    /**
     * Levels 1 to 4 need 50 to 200 in steps of 50; level 5 and any other value need 300.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 50; 2 -> 100; 3 -> 150; 4 -> 200; else -> 300
    }

    /**
     * Both keys name per-player entries read through getPowerDataInt and written through
     * setPowerData, so the smoothing state lasts from one check to the next.
     */
    companion object {
        // Stable tier — only increases immediately, decreases after being watched-less for 2 checks
        private const val STABLE_TIER_KEY  = "_crowd_stable_tier"
        private const val PENDING_DOWN_KEY = "_crowd_pending_down" // how many consecutive drops so far
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // The whole check runs only when the world counter is a multiple of 20, so the 40-tick
        // effects applied below always outlast the gap to the next check.
        if (player.m_284548_().m_46467_() % 20L != 0L) return

        val watchers = countWatchers(player, getRadius(level))
        val rawTier  = getTier(level, watchers)

        // Missing entries read as 0, so a new player starts at tier 0 with no pending drop.
        val stableTier  = getPowerDataInt(player, STABLE_TIER_KEY,  0)
        val pendingDown = getPowerDataInt(player, PENDING_DOWN_KEY, 0)

        val newStableTier: Int
        val newPendingDown: Int

        when {
            rawTier > stableTier -> {
                // Immediate upward increase — no delay
                newStableTier  = rawTier
                newPendingDown = 0
                onTierIncrease(player, rawTier)   // wow sfx + particles
            }
            rawTier < stableTier -> {
                // Drop pending — only accept after 2 consecutive lower checks
                val newDown = pendingDown + 1
                // Example: stable 3, then raw 1, then raw 2. The first check only sets pending to
                // 1; the second sets stable to 2, the raw tier of that second check, not the
                // lowest one seen.
                if (newDown >= 2) {
                    // Confirmed drop — sync sent immediately
                    newStableTier  = rawTier
                    newPendingDown = 0
                } else {
                    // First lower check — HUD still sees old tier
                    newStableTier  = stableTier
                    newPendingDown = newDown
                }
            }
            else -> {
                // Same tier — reset any pending counter
                newStableTier  = stableTier
                // A check equal to the stable tier clears the counter, so a drop needs two lower
                // checks with no equal or higher check between them.
                newPendingDown = 0
            }
        }

        setPowerData(player, STABLE_TIER_KEY,  newStableTier)
        setPowerData(player, PENDING_DOWN_KEY, newPendingDown)

        // Effects follow the stable tier, so the player keeps the higher buffs while a drop is
        // pending; each call refreshes them for another 40 ticks.
        applyEffects(player, level, newStableTier)
        // The packet carries the raw watcher count but the smoothed tier, so for one check the HUD
        // can show fewer watchers than that tier needs.
        CrowdHudPacket(watchers, newStableTier).messagePlayer(player)

        // Passive XP is one point per cooldown window while at least one entity watches; the
        // cooldown of 20000 is set only after a grant.
        if (watchers > 0 && canProcessEvent(player, "xp")) {
            grantXP(player, 1)
            setEventCooldown(player, "xp", 20000L)
        }
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {
        if (event is PowerTriggerEvent.KillEntity) {
            // This uses the tier stored at the last check rather than counting watchers again, so
            // it can lag up to 20 ticks behind the crowd.
            if (getPowerDataInt(player, STABLE_TIER_KEY, 0) > 0) grantXP(player, 1)
        }
    }

    /** Plays crowd tier-up sound + particle burst. */
    private fun onTierIncrease(player: ServerPlayer, newTier: Int) {
        // Example: tier 1 spawns 6 particles and tier 4 spawns 10.
        val serverLevel = player.m_284548_()
        // Count scales with tier so higher tiers feel more celebratory.
        serverLevel.m_8767_(
            ParticleTypes.f_123758_,
            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
            4 + newTier * 2,
            0.5, 0.5, 0.5, 0.0
        )
        // Pitch scales with tier: tier 1 = 0.95×, tier 2 = 1.10×, tier 3 = 1.25×, tier 4 = 1.40×
        val pitch = 0.8f + newTier * 0.15f
        serverLevel.m_6263_(
            null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.CROWD.get(), SoundSource.PLAYERS,
            1.0f, pitch
        )
    }

    private fun countWatchers(player: ServerPlayer, radius: Double): Int {
        val lvl  = player.m_284548_()
        // The search area is a box grown by radius on every side, so an entity near a corner can
        // be farther than radius and still be counted.
        val aabb = player.m_20191_().m_82400_(radius)
        // The filter drops the player itself by comparing m_20148_ values, keeps only entities
        // that pass isLookingAtPlayer, and the result is how many remain.
        return lvl.m_6443_(LivingEntity::class.java, aabb) { entity ->
            entity.m_20148_() != player.m_20148_() && isLookingAtPlayer(entity, player)
        }.size
    }

    private fun isLookingAtPlayer(entity: LivingEntity, player: ServerPlayer): Boolean {
        val toPlayer = player.m_146892_().m_82546_(entity.m_146892_()).m_82541_()
        // toPlayer is the normalized offset from the entity to the player. The entity counts only
        // when the compared value is strictly above 0.9, so exactly 0.9 does not count.
        return entity.m_20154_().m_82526_(toPlayer) > 0.9
    }

    /**
     * Radius grows by 4 per level from 16; level 5 and any value outside 1 to 4 use 32.
     */
    private fun getRadius(level: Int) = when (level) { 1 -> 16.0; 2 -> 20.0; 3 -> 24.0; 4 -> 28.0; else -> 32.0 }

    /**
     * Higher levels need fewer watchers for each tier. Example at level 2 with 7 watchers: 7 is
     * below 10 but at least 6, so tier 2. Level 5 tops out at tier 3, and levels outside 1 to 5
     * give 0.
     */
    private fun getTier(level: Int, w: Int) = when (level) {
        1 -> when { w >= 15 -> 4; w >= 13 -> 3; w >= 8 -> 2; w >= 3 -> 1; else -> 0 }
        2 -> when { w >= 13 -> 4; w >= 10 -> 3; w >= 6 -> 2; w >= 2 -> 1; else -> 0 }
        3 -> when { w >= 12 -> 4; w >= 9  -> 3; w >= 5 -> 2; w >= 1 -> 1; else -> 0 }
        4 -> when { w >= 10 -> 4; w >= 8  -> 3; w >= 4 -> 2; w >= 1 -> 1; else -> 0 }
        5 -> when { w >= 7  -> 3; w >= 3  -> 2; w >= 1 -> 1; else -> 0 }
        else -> 0
    }

    /**
     * Each effect lasts 40 ticks at the given amplifier, where 0 is the effect's first level; the
     * three false flags are the same for every call.
     */
    private fun eff(player: ServerPlayer, effect: net.minecraft.world.effect.MobEffect, amp: Int) =
        player.m_7292_(MobEffectInstance(effect, 40, amp, false, false, false))

    /**
     * Tier 0 matches no branch and applies nothing, so existing buffs just run out within 40
     * ticks. Level 5 has no tier 4 branch, which matches getTier never returning 4 at that level.
     */
    private fun applyEffects(player: ServerPlayer, level: Int, tier: Int) {
        when (level) {
            1 -> when (tier) {
                1 -> eff(player, MobEffects.f_19596_, 0)
                2 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0) }
                3 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0) }
                4 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0); eff(player, MobEffects.f_19605_, 0) }
            }
            2 -> when (tier) {
                1 -> eff(player, MobEffects.f_19596_, 0)
                2 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19603_, 0) }
                3 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0); eff(player, MobEffects.f_19603_, 0) }
                4 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0); eff(player, MobEffects.f_19603_, 0); eff(player, MobEffects.f_19605_, 0) }
            }
            3 -> when (tier) {
                1 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0) }
                2 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0) }
                // From level 3 on, the first two effects rise to amplifier 1 at tier 3.
                3 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 0) }
                4 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 0); eff(player, MobEffects.f_19603_, 0); eff(player, MobEffects.f_19605_, 0) }
            }
            4 -> when (tier) {
                1 -> { eff(player, MobEffects.f_19596_, 0); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0) }
                2 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 0) }
                3 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 1); eff(player, MobEffects.f_19603_, 0) }
                4 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 1); eff(player, MobEffects.f_19603_, 0); eff(player, MobEffects.f_19605_, 1) }
            }
            5 -> when (tier) {
                1 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 0); eff(player, MobEffects.f_19600_, 0); eff(player, MobEffects.f_19603_, 0) }
                2 -> { eff(player, MobEffects.f_19596_, 1); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 1); eff(player, MobEffects.f_19603_, 0) }
                // Level 5 tier 3 is the only case that uses amplifier 2.
                3 -> { eff(player, MobEffects.f_19596_, 2); eff(player, MobEffects.f_19606_, 1); eff(player, MobEffects.f_19600_, 1); eff(player, MobEffects.f_19603_, 1); eff(player, MobEffects.f_19605_, 1) }
            }
        }
    }
}
