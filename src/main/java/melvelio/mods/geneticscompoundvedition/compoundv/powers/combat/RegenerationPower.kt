/*
 * Gives the player passive healing and buffs that scale with power level and shrink right after
 * taking damage, and costs hunger on a level-based interval. onEvent stores the wall-clock time of
 * the last hit in power data, and tick reads it back through getTimeSinceDamage to choose between
 * no effects, a reduced set and applyFullEffects. Hunger drain and effect refresh are timed by
 * game ticks, while the post-hit windows are timed in milliseconds. XP is granted only in the full
 * phase, limited by an event cooldown.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * Regeneration — Combat Tier A, Max Level 5
 *
 * Out of combat: Regeneration, plus Resistance from L2 and Strength from L3.
 * L4: Regen II + Resistance II
 * L5: Strength II
 *
 * Post-hit delay: 0-5s nothing, 5-15s slow regen, 15+s full
 *
 * Cost: Drains hunger (1 food/sec at L1, 0.2 food/sec at L5)
 */
class RegenerationPower : PassivePower() {

    override val id           = OtherUtil.modResource("regeneration")
    override val displayName  = Component.literal("Regeneration")
    override val description  = listOf(
        Component.literal("§6Combat Power — Always active — Tier A"),
        Component.literal("Regen, Resistance and Strength when out of combat"),
        Component.literal("0–5s after hit: no effects  •  5–15s: slow Regen I  •  15s+: full"),
        Component.literal("L2: +Resistance  L3: +Strength  L4: Regen II + Resist II  L5: Strength II"),
        Component.literal("Drains hunger (1 food/sec at L1 → 0.2 food/sec at L5)")
    )
    override val icon         = OtherUtil.modResource("textures/power/regeneration.png")
    override val category     = PowerCategory.COMBAT
    override val tier         = PowerTier.A
    override val maxLevel     = 5

    companion object {
        /**
         * Power-data key for the time of the last hit in System.currentTimeMillis milliseconds,
         * written by onEvent and read by getTimeSinceDamage.
         */
        private const val LAST_DAMAGE_KEY = "_regen_last_damage"
        /**
         * Both thresholds are compared against millisecond differences, not game ticks.
         */
        private const val POST_HIT_NO_REGEN_MS = 5_000L
        private const val POST_HIT_SLOW_REGEN_MS = 15_000L
    }

    /**
     * Levels 1 to 4 have their own cost, and any other value, including 0 and 5, falls through to
     * 300.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 50; 2 -> 100; 3 -> 150; 4 -> 200; else -> 300
    }

    override fun tick(player: ServerPlayer, level: Int) {
        val serverLevel = player.serverLevel()
        val now = serverLevel.gameTime

        // Hunger drain
        val hungerDrainInterval = getHungerDrainInterval(level)
        // Drain fires when gameTime is a multiple of the interval; at level 3 (interval 40) one
        // food point goes every 40 ticks. Players with instabuild are exempt.
        if (now % hungerDrainInterval == 0L && !player.abilities.instabuild) {
            // The guard stops food from dropping below zero.
            if (player.foodData.foodLevel > 0) {
                player.foodData.foodLevel -= 1
            }
        }

        // Regen effects every 2 seconds (40 ticks)
        if (now % 40 != 0L) return

        // This is Long.MAX_VALUE when no hit is recorded, so an unhit player goes straight to full
        // effects.
        val timeSinceDamage = getTimeSinceDamage(player)

        // Under 5000 ms nothing is re-applied, so effects already running expire within their 60
        // ticks.
        if (timeSinceDamage >= POST_HIT_NO_REGEN_MS) {
            if (timeSinceDamage < POST_HIT_SLOW_REGEN_MS) {
                // 5-15s: slow regen
                player.addEffect(MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true))
                if (level >= 2) player.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, false, false, true))
            } else {
                // 15s+: full effects based on level
                applyFullEffects(player, level)
            }
        }
    }

    /**
     * Each effect lasts 60 ticks and is refreshed every 40, and the 20-tick overlap keeps it from
     * lapsing between refreshes.
     */
    private fun applyFullEffects(player: ServerPlayer, level: Int) {
        val regenAmp = if (level >= 4) 1 else 0
        player.addEffect(MobEffectInstance(MobEffects.REGENERATION, 60, regenAmp, false, false, true))

        if (level >= 2) {
            val resistAmp = if (level >= 4) 1 else 0
            player.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, resistAmp, false, false, true))
        }

        if (level >= 3) {
            // Only level 5 reaches amplifier 1 (Strength II).
            val strengthAmp = if (level >= 5) 1 else 0
            player.addEffect(MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, strengthAmp, false, false, true))
        }

        // The "xp" cooldown is checked and then reset, so at most one XP is granted per cooldown
        // window.
        if (canProcessEvent(player, "xp")) {
            grantXP(player, 1)
            setEventCooldown(player, "xp", 30_000)
        }
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {
        if (event !is PowerTriggerEvent.TakeDamage) return
        setPowerData(player, LAST_DAMAGE_KEY, System.currentTimeMillis())
    }

    private fun getTimeSinceDamage(player: ServerPlayer): Long {
        val lastHit = getPowerDataLong(player, LAST_DAMAGE_KEY, 0L)
        // Zero means the key was never set.
        if (lastHit == 0L) return Long.MAX_VALUE
        return System.currentTimeMillis() - lastHit
    }

    /**
     * This gives the number of game ticks between drains; at 20 ticks per second, 100 ticks gives
     * 0.2 food per second. Levels outside 1–5 drain at the level-1 rate.
     */
    private fun getHungerDrainInterval(level: Int): Long = when (level) {
        1 -> 20L   // 1 food/sec
        2 -> 30L   // 0.67/sec
        3 -> 40L   // 0.5/sec
        4 -> 60L   // 0.33/sec
        5 -> 100L  // 0.2/sec
        else -> 20L
    }
}
