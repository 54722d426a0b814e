/*
 * Defines a toggled combat power whose active tick hook lowers a stored player value by one on an
 * interval that lengthens with level. The companion object holds per-level tables for range, speed
 * multiplier and drain interval. It also reads the active flag from the player's CompoundVData
 * power data. Switching on plays a sound at the player and always succeeds. Removal runs
 * onToggleOff only when the power is active.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

class EagleArcherPower : ToggledPower() {

    override val id = OtherUtil.modResource("eagle_archer")
    override val displayName: MutableComponent = Component.m_237113_("Eagle the Archer")
    override val description = listOf(
        Component.m_237113_("Toggle: arrows auto-aim at the nearest mob in range"),
        Component.m_237113_("Drains hunger faster while active (5× at L1, 2× at L5)"),
        Component.m_237113_("L1: 10 blocks | L3: 30 blocks + 2× arrow speed | L5: 50 blocks + 3× speed")
    )
    override val icon = OtherUtil.modResource("textures/power/eagle_archer.png")

    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.A
    override val maxLevel = 5

    /**
     * Keyed on the current level: level 4 and every level outside 1–4, such as 0 or 5, need 150.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 20
        2 -> 60
        3 -> 100
        4 -> 150
        else -> 150
    }

    /**
     * The cooldown is a fixed 3000 at every level.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 3000L

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11686_, SoundSource.PLAYERS, 0.5f, 1.5f)
        // Returns true unconditionally, so this hook never refuses the toggle.
        return true
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {}

    /** Grants arrow XP for a kill. */
    fun addKillXP(player: ServerPlayer) { grantXP(player, 1) }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val interval = hungerDrainInterval(level)
        // For example, at level 3 the interval is 33, so the drop runs only on counter values
        // divisible by 33. A true f_35937_ flag skips it. The > 0 check keeps the value from going
        // below zero.
        if (player.m_284548_().m_46467_() % interval == 0L
            && !player.m_150110_().f_35937_
            && player.m_36324_().m_38702_() > 0
        ) {
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
        }
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        // Calls the toggle-off hook only while active, passing the level stored in CompoundVData.
        if (isActive(player)) {
            val level = CompoundVData.getCompoundVData(player).powerLevel
            onToggleOff(player, level)
        }
    }

    companion object {
        /** Auto-aim range in blocks. */
        fun getRange(level: Int): Double = when (level) {
            // The range grows by 10 per level, and 0, negative levels and levels from 5 up all
            // fall to 50.
            1 -> 10.0
            2 -> 20.0
            3 -> 30.0
            4 -> 40.0
            else -> 50.0
        }

        /**
         * Thresholds are checked from highest down: level 4 and above gives 3.0, exactly 3 gives
         * 2.0, and anything lower gives 1.0.
         */
        fun getSpeedMultiplier(level: Int): Double = when {
            level >= 4 -> 3.0
            level >= 3 -> 2.0
            else -> 1.0
        }

        /**
         * Reads the eagle_archer_is_active key from the player's stored power data, so no power
         * instance is needed.
         */
        fun isEagleActive(player: ServerPlayer): Boolean =
            CompoundVData.getCompoundVData(player).powerData.m_128471_("eagle_archer_is_active")

        /** Interval in ticks between each food-point drain. Higher value = slower drain. */
        private fun hungerDrainInterval(level: Int): Long = when (level) {
            1 -> 20L   // 1 point per second (5× base)
            2 -> 26L   // 1 point per 1.3s
            3 -> 33L   // 1 point per 1.7s
            4 -> 40L   // 1 point per 2s
            else -> 50L // 1 point per 2.5s (2× base at max)
        }
    }
}
