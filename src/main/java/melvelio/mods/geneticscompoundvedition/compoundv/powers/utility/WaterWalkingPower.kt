/*
 * Gives a toggleable timed power that lets the holder stand on liquid: on each duration tick while
 * not sneaking, it replaces qualifying liquid blocks just below the player with a solid block. It
 * also zeroes fall distance and periodically drains food. Activating while active ends the power
 * instead of restarting it, and it has no cost or cooldown.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.LiquidBlock
import net.minecraft.world.level.material.Fluids

/**
 * Water Walking Power - Walk on water
 *
 * Features:
 * - Walk on water surfaces (water below the player is turned into ice)
 * - Sneak to sink
 */
class WaterWalkingPower : DurationPower() {

    override val id = OtherUtil.modResource("water_walking")
    override val displayName = Component.m_237113_("Water Walking")
    override val description = listOf(
        Component.m_237113_("Walk safely on water surfaces"),
        Component.m_237113_("Hold sneak to sink")
    )
    override val icon = OtherUtil.modResource("textures/power/water_walking.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.D
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost()
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0L

    /**
     * Duration per level; unknown levels fall back to the level 1 duration.
     */
    override fun getDuration(player: ServerPlayer, level: Int): Long {
        // Any level outside 1 to 5 gets the level 1 value, so level 0 or 6 both yield 60000.
        return when (level) {
            1 -> 60000L
            2 -> 300000L
            3 -> 600000L
            4 -> 900000L
            5 -> 1200000L
            else -> 60000L
        }
    }

    /**
     * This adds no check of its own, so activation is left to the base class.
     */
    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        return true
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // A second activation while active acts as an off switch: it returns true without calling
        // super, so the duration is not restarted.
        if (isActive(player)) {
            onDeactivate(player, level)
            return true
        }
        return super.onActivate(player, level)
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // Sneaking lets the player sink
        if (player.m_6047_()) return

        val serverLevel = player.m_284548_()
        val playerPos = player.m_20183_()

        // Check area below player for water
        val radius = 2
        // A radius of 2 covers x and z from -2 to 2, a 5x5 square of 25 positions one block below
        // the player.
        for (x in -radius..radius) {
            for (z in -radius..radius) {
                val checkPos = playerPos.m_7918_(x, -1, z)
                val state = serverLevel.m_8055_(checkPos)

                if (state.m_60734_() is LiquidBlock && (state.m_60819_().m_76152_() == Fluids.f_76193_ || state.m_60819_().m_76152_() == Fluids.f_76192_)) {
                    // Check the block above is air or holds no fluid
                    val abovePos = checkPos.m_7494_()
                    val aboveState = serverLevel.m_8055_(abovePos)

                    // Only surface liquid is replaced, so blocks with more liquid directly above
                    // them stay as they are.
                    if (aboveState.m_60795_() || aboveState.m_60819_().m_76178_()) {
                        // Convert to ice
                        serverLevel.m_46597_(checkPos, Blocks.f_50449_.m_49966_())

                        // Schedule a block tick for the ice
                        serverLevel.m_186460_(checkPos, Blocks.f_50449_, 60)
                    }
                }
            }
        }

        // Reset fall distance
        player.f_19789_ = 0f

        // Drain hunger
        if (serverLevel.m_46467_() % 200 == 0L) {
            if (!player.m_150110_().f_35937_ && player.m_36324_().m_38702_() > 0) {
                val foodData = player.m_36324_()
                foodData.m_38705_(foodData.m_38702_() - 1)
            }
        }
    }

    /**
     * Nothing is undone at expiry, so the blocks that were placed stay in the world.
     */
    override fun onDurationExpire(player: ServerPlayer, level: Int) {}
}
