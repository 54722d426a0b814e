/*
 * Boosts a player's melee hits and counts block breaks for a passive power whose strength comes
 * from a level of 1 to 5. A damage event enters through onPlayerDealDamage. That method adds a
 * barehanded bonus and applies getDamageMultiplier. It calls applyHugeKnockback when m_6047_ is
 * true, then grants XP from the result. onBlockBroken keeps a per-player counter in power data
 * under "_blocks_broken", so each call depends on the value saved by the one before.
 * getMiningSpeedMultiplier only returns a table value, and nothing here applies it.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraftforge.event.entity.living.LivingHurtEvent

/**
 * Super Strength.
 * Massively boosts all melee damage.
 * Also boosts mining speed.
 */
class SuperStrengthPower : PassivePower() {

    override val id: ResourceLocation = OtherUtil.modResource("super_strength")
    override val displayName: MutableComponent = Component.m_237113_("Super Strength")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Permanently increases melee damage"),
        Component.m_237113_("Damage multiplier scales with power level"),
        Component.m_237113_("Crouch while attacking: Huge knockback!")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/super_strength.png")
    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * Damage multiplier by level.
     *   Level 1: 1.5x
     *   Level 2: 1.75x
     *   Level 3: 2.0x
     *   Level 4: 2.5x
     *   Level 5: 3.0x
     */
    fun getDamageMultiplier(level: Int): Float {
        // Levels outside 1..5, including 0 or negatives, give 1.0, so damage is left unscaled
        // rather than clamped to the nearest level.
        return when (level) {
            1 -> 1.5f
            2 -> 1.75f
            3 -> 2.0f
            4 -> 2.5f
            5 -> 3.0f
            else -> 1.0f
        }
    }

    /**
     * Unlike the damage table, a level outside 1..5 falls back to the level 1 strength of 3.0, so
     * knockback never drops to nothing.
     */
    private fun applyHugeKnockback(target: Entity, player: ServerPlayer, level: Int) {
        // Knockback scales with level drastically
        val knockbackStrength = when (level) {
            1 -> 3.0
            2 -> 4.0
            3 -> 5.0
            4 -> 6.5
            5 -> 8.0
            else -> 3.0
        }

        val dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_()
        val kb = dir.m_82542_(knockbackStrength, 0.0, knockbackStrength)
        // The vertical launch is 40% of the strength, for example 8.0 * 0.4 = 3.2 at level 5 and
        // 3.0 * 0.4 = 1.2 at level 1.
        val vertLaunch = knockbackStrength * 0.4

        // The push is added to the value from m_20184_ rather than replacing it, and f_19864_ is
        // set right after the update.
        target.m_20256_(target.m_20184_().m_82520_(kb.f_82479_, vertLaunch, kb.f_82481_))
        target.f_19864_ = true

        val serverLevel = player.m_284548_()
        serverLevel.m_8767_(
            ParticleTypes.f_123813_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            5, 0.3, 0.3, 0.3, 0.0
        )
        serverLevel.m_5594_(
            null, target.m_20183_(),
            SoundEvents.f_11913_,
            SoundSource.PLAYERS,
            0.5f, 1.5f
        )
    }

    /**
     * Returns the boosted damage for a direct hit by the player; indirect or
     * foreign damage keeps its original amount.
     */
    fun onPlayerDealDamage(event: LivingHurtEvent, player: ServerPlayer, level: Int): Float {
        val source = event.source
        // When m_269014_ is true for the source, the amount comes back unchanged, with no
        // knockback and no XP.
        if (source.m_269014_()) {
            return event.amount
        }
        // Only hits whose m_7640_ is this same player are boosted; any other source returns the
        // original amount.
        if (source.m_7640_() != player) {
            return event.amount
        }

        // The bonus applies only when m_41619_ is true for the item from m_21205_, and levels
        // outside 1..5 still get 3.0 here.
        val bonusDamageFromPunch = if (player.m_21205_().m_41619_()) {
            // If barehanded, treat fist as base damage bonus
            when (level) {
                1 -> 3.0f
                2 -> 4.0f
                3 -> 5.0f
                4 -> 6.0f
                5 -> 7.0f
                else -> 3.0f
            }
        } else {
            0.0f
        }

        val multiplier = getDamageMultiplier(level)
        // The bonus is added before multiplying, so it is scaled too: at level 3 barehanded, a 1.0
        // hit gives (1 + 5) * 2.0 = 12.0.
        val finalDamage = (event.amount + bonusDamageFromPunch) * multiplier

        if (player.m_6047_()) {
            applyHugeKnockback(event.entity, player, level)
        }

        // Grant XP based on damage
        val xpGain = (finalDamage / 5.0f).toInt().coerceAtLeast(1)
        // xpGain is finalDamage / 5 truncated, with a minimum of 1, so 12.0 grants 2 and any hit
        // under 10 grants 1.
        grantXP(player, xpGain)
        return finalDamage
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {}

    // Mining speed boost: returns multiplier scaled by level
    fun getMiningSpeedMultiplier(level: Int): Float {
        // Levels outside 1..5 fall back to 5.0, the same as level 1.
        return when (level) {
            1 -> 5.0f
            2 -> 6.0f
            3 -> 7.0f
            4 -> 9.0f
            5 -> 12.0f
            else -> 5.0f
        }
    }

    // Called when the player breaks a block. Handles food consumption
    // (for every 5 blocks broken, consume 1 hunger point outside creative mode).
    fun onBlockBroken(player: ServerPlayer, level: Int) {
        // A missing entry reads as 0, so the first break stores 1.
        val blocksBroken = getPowerDataInt(player, "_blocks_broken", 0) + 1
        setPowerData(player, "_blocks_broken", blocksBroken)
        // On the fifth break the counter resets whether or not a point was taken. A deduction is
        // skipped, not deferred, when f_35937_ is set or m_38702_ is already 0.
        if (blocksBroken >= 5) {
            if (!player.m_150110_().f_35937_ && player.m_36324_().m_38702_() > 0) {
                val data = player.m_36324_()
                data.m_38705_(data.m_38702_() - 1)
            }
            setPowerData(player, "_blocks_broken", 0)
        }
    }
}
