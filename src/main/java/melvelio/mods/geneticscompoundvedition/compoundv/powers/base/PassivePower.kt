package melvelio.mods.geneticscompoundvedition.compoundv.powers.base

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Base class for passive powers that activate automatically in response to events.
 * Cannot be manually activated.
 */
abstract class PassivePower : AbstractPower() {

    /**
     * Always fails, so manual use is refused with this message.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Failure(
            Component.literal("This power is passive and activates automatically.")
        )
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // Returns without calling canActivate, so no message reaches the player.
        return false
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Passive powers keep no shared cooldown. Per-event cooldowns go through setEventCooldown
        // instead.
        return 0L
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost.FREE
    }

    /**
     * Handle a power trigger event.
     * Called when something happens that should trigger this passive power.
     */
    abstract fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int)

    /**
     * Helper to check if this event can proceed (not on cooldown).
     * Uses a power-specific cooldown key so each passive power has independent cooldowns.
     */
    protected fun canProcessEvent(player: ServerPlayer, eventKey: String): Boolean {
        // The same eventKey must be used here, in setEventCooldown and in
        // getEventCooldownRemaining. An eventKey of "hit" gives "<path>_hit".
        val cooldownKey = "${id.path}_$eventKey"
        return !isOnCooldown(player, cooldownKey)
    }

    /**
     * Set a cooldown for this passive power on a specific event.
     * Uses a power-specific cooldown key so each passive power has independent cooldowns.
     */
    protected fun setEventCooldown(player: ServerPlayer, eventKey: String, durationMs: Long) {
        val cooldownKey = "${id.path}_$eventKey"
        setCooldown(player, cooldownKey, durationMs)
    }

    /**
     * Get the remaining cooldown for an event
     */
    protected fun getEventCooldownRemaining(player: ServerPlayer, eventKey: String): Long {
        val cooldownKey = "${id.path}_$eventKey"
        return getRemainingCooldown(player, cooldownKey)
    }
}
