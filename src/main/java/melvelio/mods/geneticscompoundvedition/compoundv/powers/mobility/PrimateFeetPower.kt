/*
 * Gives a passive power whose tick runs only while the player's feet slot is empty. Every 40 game
 * ticks it reapplies a timed effect whose amplifier grows with power level, and every 20 ticks it
 * grants 1 XP while the player sprints.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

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
 * Primate Feet: Extremely fast barefoot mobility
 */
class PrimateFeetPower : PassivePower() {

    override val id = OtherUtil.modResource("primate_feet")
    override val displayName = Component.m_237113_("Primate Feet")
    override val description = listOf(
        Component.m_237113_("Run much faster when barefoot (no boots equipped)"),
        Component.m_237113_("Earn 1 XP per second while sprinting barefoot")
    )
    override val icon = OtherUtil.modResource("textures/power/primate_feet.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.C
    override val maxLevel = 5

    /**
     * Levels 1 to 3 have their own thresholds; any other level, including 4 and anything out of
     * range, needs 1200.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 240
        2 -> 500
        3 -> 750
        else -> 1200
    }

    override fun tick(player: ServerPlayer, level: Int) {
        val feetSlot = player.m_6844_(net.minecraft.world.entity.EquipmentSlot.FEET)
        val isBarefoot = feetSlot.m_41619_()

        if (!isBarefoot) return // Only active when barefoot

        val gameTime = player.m_9236_().m_46467_()
        // The check matches only exact multiples of 40 in world game time, so players refresh in
        // step.
        if (gameTime % 40L == 0L) { // Refresh every 2 seconds
            // The amplifier is level minus one, capped at 3; level 5 gives the same as level 4.
            val speedAmp = when(level) {
                1 -> 0  // Speed 1
                2 -> 1  // Speed 2
                3 -> 2  // Speed 3
                4 -> 3  // Speed 4
                else -> 3 // Max at level 5
            }
            // The 60-tick duration outlasts the 40-tick refresh by 20 ticks, so the effect never
            // lapses between refreshes.
            player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 60, speedAmp, true, false, false))
        }

        // Award 1 XP per second while sprinting barefoot
        if (player.m_20142_() && gameTime % 20L == 0L) { // Every second
            grantXP(player, 1)
        }
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {
    }
}
