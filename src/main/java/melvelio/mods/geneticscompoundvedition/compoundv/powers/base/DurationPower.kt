package melvelio.mods.geneticscompoundvedition.compoundv.powers.base

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Base class for powers that have a duration effect (buff or effect that lasts for a time)
 */
abstract class DurationPower : AbstractPower() {
    
    /**
     * Power data keys for the activation end and start times, derived from the power ID
     */
    private fun getActivationEndKey() = "${id.path}_activation_end"
    /**
     * Keys are built from id.path, so two powers sharing a path would share this stored data.
     */
    private fun getActivationStartKey() = "${id.path}_activation_start"
    
    /**
     * Gets when the activation will/did end (0 if never active or already expired)
     */
    protected fun getActivationEndTime(player: ServerPlayer): Long {
        return getPowerDataLong(player, getActivationEndKey(), 0)
    }
    
    /**
     * Sets when the activation will/did end
     */
    protected fun setActivationEndTime(player: ServerPlayer, endTime: Long) {
        setPowerData(player, getActivationEndKey(), endTime)

        // A positive end time marks a new activation and stamps its start time. Zero clears it and
        // adds the elapsed time to totalUsageDuration.
        if (endTime > 0) {
            // Store start time when setting end time (activation started)
            setPowerData(player, getActivationStartKey(), System.currentTimeMillis())
        } else {
            // When clearing end time, calculate and add duration to total
            val startTime = getPowerDataLong(player, getActivationStartKey(), 0L)
            if (startTime > 0) {
                // Elapsed time runs up to the moment of clearing, not to the stored end time, so a
                // late clear also counts the extra time.
                val duration = System.currentTimeMillis() - startTime
                val data = CompoundVData.getCompoundVData(player)
                data.totalUsageDuration += duration
                CompoundVData.setCompoundVData(player, data)
            }
        }
    }
    
    /**
     * Checks if the power is currently active (duration not expired)
     */
    protected fun isActive(player: ServerPlayer): Boolean {
        val endTime = getActivationEndTime(player)
        // Zero means never activated or already cleared. An end time already in the past also
        // reads as inactive.
        return endTime > 0 && System.currentTimeMillis() < endTime
    }
    
    /**
     * Gets remaining duration in milliseconds
     */
    protected fun getRemainingDuration(player: ServerPlayer): Long {
        val endTime = getActivationEndTime(player)
        if (endTime == 0L) return 0L
        // Clamped so that a passed but uncleared end time gives 0 rather than a negative value.
        return (endTime - System.currentTimeMillis()).coerceAtLeast(0)
    }

    /**
     * Gets how long the current activation has been running, in milliseconds
     */
    protected fun getCurrentActivationDuration(player: ServerPlayer): Long {
        // Returns 0 when inactive, even if a start time is still stored.
        if (!isActive(player)) return 0L
        val startTime = getPowerDataLong(player, getActivationStartKey(), 0L)
        if (startTime == 0L) return 0L
        return System.currentTimeMillis() - startTime
    }
    
    /**
     * Gets the duration of the effect
     */
    abstract fun getDuration(player: ServerPlayer, level: Int): Long
    
    /**
     * The already-active check runs first, so an active power reports its remaining time rather
     * than any cooldown.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // Check if already active
        if (isActive(player)) {
            // Integer division truncates, so 2,999 ms remaining shows as "2s".
            val remaining = getRemainingDuration(player) / 1000
            return PowerActivationResult.Failure(
                Component.literal("Already active! (${remaining}s remaining)")
            )
        }
        
        // Check if on cooldown
        val cooldownKey = "${id.path}_duration"
        // This key must match the one set in onDeactivate and tick, or the cooldown would never
        // block reactivation.
        if (isOnCooldown(player, cooldownKey)) {
            val remaining = getRemainingCooldown(player, cooldownKey) / 1000
            return PowerActivationResult.Failure(
                Component.literal("Cooldown: ${remaining}s")
            )
        }
        
        // Check resources
        val cost = getCost(player, level)
        if (!hasResources(player, cost)) {
            return PowerActivationResult.Failure(
                Component.literal("Not enough resources!")
            )
        }
        
        // Check custom conditions
        return canActivateCustom(player, level)
    }
    
    /**
     * Override for custom activation checks
     */
    protected open fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Success
    }
    
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val result = canActivate(player, level)
        if (!result.isSuccess()) {
            // The cast assumes every non-success result is a Failure.
            player.sendSystemMessage((result as PowerActivationResult.Failure).reason)
            return false
        }
        
        // Consume resources
        val cost = getCost(player, level)
        // Resources are spent before the effect runs and are not returned if it reports failure.
        consumeResources(player, cost)
        
        // Execute power effect
        val success = executeDurationActivation(player, level)

        if (success) {
            // Set duration
            val duration = getDuration(player, level)
            val endTime = System.currentTimeMillis() + duration
            // This also records the start time used for usage totals. It is skipped when the
            // effect fails, so a failed attempt leaves the power inactive.
            setActivationEndTime(player, endTime)

            // Grant XP (powerUsageContext as modifier)
            val xpGain = getXPGain(PowerUsageContext.activate(player))
            grantXP(player, xpGain)

            // Update usage stats and timestamp
            val data = CompoundVData.getCompoundVData(player)
            data.totalUsageCount += 1
            data.lastActivationTime = System.currentTimeMillis()
            CompoundVData.setCompoundVData(player, data)

            maybeSendPowerInfoAfterUses(player)
        }

        return success
    }
    
    /**
     * Executes the duration activation effect
     */
    abstract fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean
    
    override fun onDeactivate(player: ServerPlayer, level: Int) {
        if (isActive(player)) {
            // The expire callback runs before the end time is cleared, so it still sees the power
            // as active. Unlike expiry in tick, no XP is granted here.
            onDurationExpire(player, level)
            setActivationEndTime(player, 0)

            // Start cooldown
            val cooldownKey = "${id.path}_duration"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))
        }
    }
    
    override fun tick(player: ServerPlayer, level: Int) {
        if (getActivationEndTime(player) <= 0L) return
        
        // Check if expired
        if (System.currentTimeMillis() >= getActivationEndTime(player)) {
            onDurationExpire(player, level)
            setActivationEndTime(player, 0)

            // Start cooldown
            val cooldownKey = "${id.path}_duration"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))

            // Grant XP
            val duration = getDuration(player, level)
            // XP is the whole seconds of the configured duration, so 30,500 ms gives 30.
            val xpGain = (duration / 1000).toInt()
            grantXP(player, xpGain)
            return
        }
        
        // Execute tick effect
        onDurationTick(player, level)

        // Grant XP every second (every 20 ticks)
        if (player.level().gameTime % 20 == 0L) {
            val xpGain = getXPGain(PowerUsageContext.tickActive(player))
            grantXP(player, xpGain)
        }
    }
    
    /**
     * Called every tick while the power is active
     */
    abstract fun onDurationTick(player: ServerPlayer, level: Int)
    
    /**
     * Called when the power expires
     */
    abstract fun onDurationExpire(player: ServerPlayer, level: Int)
}
