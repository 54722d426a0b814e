/*
 * An activated power with two paths chosen at activation: a dash that adds velocity along the look
 * direction, or, when m_6047_ is true, a toggle of a stored sink-mode flag. Both paths require
 * m_20069_ to be true. Separately, tick refreshes four effects each tick while the player is in
 * water or the level reports m_46758_ at their position. The sink-mode flag is kept in power data
 * under SINK_MODE_KEY, so it persists between calls.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

class HydrokinesisPower : ActivatedPower() {
    override val id: ResourceLocation = OtherUtil.modResource("hydrokinesis")
    override val displayName = Component.m_237113_("Hydrokinesis")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Breathe and thrive underwater"),
        Component.m_237113_("Dash through water with Aqua Jet")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/hydrokinesis.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost(2)
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return 5_000L
    }

    /**
     * Rejects activation out of water before any check in super.canActivate runs.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        if (!player.m_20069_()) {
            return PowerActivationResult.Failure(Component.m_237113_("You must be in water."))
        }

        return super.canActivate(player, level)
    }

    /**
     * The toggle path returns before super.onActivate, so nothing the parent does on activation
     * happens for it; returning false signals failure when the player is out of water.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        if (player.m_6047_()) {
            if (!player.m_20069_()) {
                player.m_213846_(Component.m_237113_("You must be in water."))
                return false
            }

            toggleSinkMode(player)
            return true
        }

        return super.onActivate(player, level)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Checked again here in case the player left the water between canActivate and execution.
        if (!player.m_20069_()) return false

        val distance = when (level) {
            1 -> 10.0
            2 -> 11.0
            3 -> 12.5
            4 -> 14.0
            5 -> 15.0
            else -> 10.0
        }

        // The look vector is normalised so only its direction matters; the boost is distance × 0.1
        // added to current velocity, e.g. level 3 adds 1.25 along the look direction.
        val look = player.m_20154_().m_82541_()
        val dash = look.m_82490_(distance * 0.1)

        player.m_20256_(player.m_20184_().m_82549_(dash))
        player.f_19864_ = true

        player.m_9236_().m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_11805_,
            SoundSource.PLAYERS,
            0.9f,
            1.2f
        )

        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Effects are refreshed on every tick the condition holds, so they do not lapse while it
        // lasts and wear off after it stops.
        if (player.m_20069_() || player.m_9236_().m_46758_(player.m_20183_())) {
            applyWaterEffects(player, level)

            if (isSinkModeActive(player)) {
            }
        }
    }

    /**
     * The first two effects last 220 ticks at amplifier 0 and the last two last 60 ticks with
     * level-scaled amplifiers. Regeneration stays at 0 until level 4, and the swim amplifier is
     * level − 1, so level 5 applies 4. The ambient, particle and icon flags are all false.
     */
    private fun applyWaterEffects(player: ServerPlayer, level: Int) {
        val regenAmplifier = when (level) {
            4 -> 1
            5 -> 2
            else -> 0
        }

        val swimAmplifier = when (level) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> 4
            else -> 0
        }

        player.m_7292_(MobEffectInstance(MobEffects.f_19608_, 220, 0, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 60, regenAmplifier, false, false, false))
        player.m_7292_(MobEffectInstance(MobEffects.f_19593_, 60, swimAmplifier, false, false, false))
    }

    /**
     * Flips the stored flag; the first toggle sets it to true because the read defaults to false.
     */
    private fun toggleSinkMode(player: ServerPlayer) {
        val active = isSinkModeActive(player)
        setPowerData(player, SINK_MODE_KEY, !active)
    }

    private fun isSinkModeActive(player: ServerPlayer): Boolean {
        return getPowerDataBoolean(player, SINK_MODE_KEY, false)
    }

    private fun applySinkMode(player: ServerPlayer) {}

    companion object {
        private const val SINK_MODE_KEY = "_hydro_sink_mode"
    }
}
