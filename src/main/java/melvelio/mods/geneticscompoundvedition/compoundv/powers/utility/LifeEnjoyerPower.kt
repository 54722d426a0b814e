/*
 * Raises the player's maximum health for a timed power. Activation saves current health, then adds
 * a transient `ADDITION` modifier to `MAX_HEALTH` under a fixed UUID, worth 4 health points (2
 * hearts) per level. At level 3 and above, each duration tick gives every player in a 10-block
 * cube around the caster, caster included, two seconds of regeneration. On expiry the modifier is
 * removed, health is clamped to the lower maximum, and the saved health is written back.
 * `forceCleanup` removes the modifier and clamps health but leaves the saved value alone.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import java.util.UUID

class LifeEnjoyerPower : DurationPower() {
    override val id = OtherUtil.modResource("life_enjoyer")
    override val displayName = Component.literal("Life Enjoyer")
    override val description = listOf(
        Component.literal("Gain temporary max health"),
        Component.literal("Nearby allies receive regeneration at higher levels")
    )
    override val icon = OtherUtil.modResource("textures/power/life_enjoyer.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.B
    override val maxLevel = 5
    
    companion object {
        private const val PREVIOUS_HEALTH_KEY = "_life_enjoyer_prev_health"

        /**
         * A fixed UUID lets `removeModifier` find the bonus and lets `applyMaxHealthBonus` detect
         * one that is already applied.
         */
        private val HEALTH_MODIFIER_UUID = UUID.fromString("d2a6c5b1-2f8e-4f2c-b961-5b4b87e4a7a8")

        /**
         * In the companion object, so it can be called without an instance. Removing the modifier
         * lowers the maximum but not current health, so health is clamped to the new maximum
         * afterwards.
         */
        fun forceCleanup(player: ServerPlayer) {
            val maxHealth = player.getAttribute(Attributes.MAX_HEALTH) ?: return
            maxHealth.removeModifier(HEALTH_MODIFIER_UUID)
            if (player.health > player.maxHealth) {
                player.health = player.maxHealth
            }
        }
    }
    
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost()
    override fun getCooldownDuration(player: ServerPlayer, level: Int) = 600000L // 10 minutes
    override fun getDuration(player: ServerPlayer, level: Int) = 300000L // 5 minutes
    
    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        // Store previous health to restore on expiry
        storePreviousHealth(player)
        
        // Add bonus max health (2 hearts at level 1)
        applyMaxHealthBonus(player, level)
        
        return true
    }
    
    override fun onDurationTick(player: ServerPlayer, level: Int) {
        applyAllyRegen(player, level)
    }
    
    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        // Remove max health bonus modifier and restore previous health
        removeMaxHealthBonus(player)
        restorePreviousHealth(player)
    }
    
    override fun onPowerRemoved(player: ServerPlayer) {
        forceCleanup(player)
    }

    private fun applyMaxHealthBonus(player: ServerPlayer, level: Int) {
        val attr = player.getAttribute(Attributes.MAX_HEALTH) ?: return

        // Returning early when the modifier exists keeps repeated activations from stacking the
        // bonus.
        if (attr.getModifier(HEALTH_MODIFIER_UUID) != null) return

        // 2 hearts bonus at level 1, +2 hearts per level
        val bonusHearts = when (level) {
            1 -> 2
            2 -> 4
            3 -> 6
            4 -> 8
            5 -> 10
            else -> 2
        }

        // Hearts become health points. For example, level 3 gives 6 hearts, which is 12.0; unknown
        // levels give 2 hearts, which is 4.0.
        val bonusMaxHealth = (bonusHearts * 2).toDouble()

        // A transient modifier is not saved with the player's attributes.
        attr.addTransientModifier(
            AttributeModifier(
                HEALTH_MODIFIER_UUID,
                "life_enjoyer_bonus",
                bonusMaxHealth,
                AttributeModifier.Operation.ADDITION
            )
        )
    }

    private fun removeMaxHealthBonus(player: ServerPlayer) {
        val attr = player.getAttribute(Attributes.MAX_HEALTH) ?: return
        attr.removeModifier(HEALTH_MODIFIER_UUID)
        if (player.health > player.maxHealth) {
            player.health = player.maxHealth
        }
    }

    private fun applyAllyRegen(player: ServerPlayer, level: Int) {
        if (level < 3) return
        val serverLevel = player.level() as? ServerLevel ?: return
        val radius = 5.0
        val duration = 40 // ticks
        // `ofSize` centres the box on the player's position with sides of 10 blocks, so this is a
        // cube rather than a radius check.
        val area = net.minecraft.world.phys.AABB.ofSize(
            player.position(),
            radius * 2,
            radius * 2,
            radius * 2
        )
        // No filter is applied, so the caster and every player in the box, including any not
        // allied, receive the effect.
        val allies = serverLevel.getEntitiesOfClass(
            ServerPlayer::class.java,
            area
        )
        for (ally in allies) {
            ally.addEffect(MobEffectInstance(MobEffects.REGENERATION, duration, 0, false, false, false))
        }
    }

    private fun storePreviousHealth(player: ServerPlayer) {
        setPowerData(player, PREVIOUS_HEALTH_KEY, player.health)
    }

    private fun restorePreviousHealth(player: ServerPlayer) {
        // Defaults to current health, so a missing key leaves health unchanged.
        val prev = getPowerDataFloat(player, PREVIOUS_HEALTH_KEY, player.health)
        // Clamped to the already-lowered maximum. For example, activated at 20 of 20 and ended at
        // 8 of 32, health is set back to 20; ended at 28 of 32, it also drops to 20.
        player.health = prev.coerceAtMost(player.maxHealth)
        setPowerData(player, PREVIOUS_HEALTH_KEY, 0.0f)
    }
}
