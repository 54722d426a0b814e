package melvelio.mods.geneticscompoundvedition.compoundv.powers.base

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Base class for powers that can be toggled on/off (aura, shield, etc.)
 */
abstract class ToggledPower : AbstractPower() {
    
    /**
     * Power data keys for the active state and activation start time, derived from the power ID
     */
    private fun getActiveStateKey() = "${id.path}_is_active"
    /**
     * Same suffix as in DurationPower, but the full key still includes this power's id.path.
     */
    private fun getActivationStartKey() = "${id.path}_activation_start"
    
    /**
     * Checks if the power is currently active
     */
    protected fun isActive(player: ServerPlayer): Boolean {
        // A stored flag with no expiry, so the power stays on until toggled off or deactivated.
        return getPowerDataBoolean(player, getActiveStateKey(), false)
    }
    
    /**
     * Sets the active state
     */
    protected fun setActive(player: ServerPlayer, active: Boolean) {
        setPowerData(player, getActiveStateKey(), active)

        if (active) {
            // Store start time when activating
            setPowerData(player, getActivationStartKey(), System.currentTimeMillis())
        } else {
            // Calculate and add duration to total
            val startTime = getPowerDataLong(player, getActivationStartKey(), 0L)
            // Zero means no start time was stored, so nothing is added to the total.
            if (startTime > 0) {
                val duration = System.currentTimeMillis() - startTime
                val data = CompoundVData.getCompoundVData(player)
                data.totalUsageDuration += duration
                CompoundVData.setCompoundVData(player, data)
            }
        }
    }

    /**
     * Gets current activation duration in milliseconds
     */
    protected fun getCurrentActivationDuration(player: ServerPlayer): Long {
        if (!isActive(player)) return 0L
        val startTime = getPowerDataLong(player, getActivationStartKey(), 0L)
        if (startTime == 0L) return 0L
        return System.currentTimeMillis() - startTime
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // If already active, we can always deactivate
        if (isActive(player)) {
            // A second use while active always turns the power off, with no cooldown or resource
            // check.
            return PowerActivationResult.Success
        }
        
        // If on cooldown
        val cooldownKey = "${id.path}_toggle"
        // Must match the key set when toggling off. The cooldown only starts on toggle-off, never
        // on toggle-on.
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
        return canToggleOnCustom(player, level)
    }
    
    /**
     * Override for custom toggle-on checks
     */
    protected open fun canToggleOnCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Success
    }
    
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val wasActive = isActive(player)
        
        // onToggleOff runs while the state is still active, so it can still read the start time.
        if (wasActive) {
            // Toggle OFF
            onToggleOff(player, level)

            // Read how long it was active before the active state is cleared
            val duration = getCurrentActivationDuration(player)
            setActive(player, false)

            // Start cooldown
            val cooldownKey = "${id.path}_toggle"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))

            // Grant XP based on how long it was active
            val xpGain = (duration / 1000).toInt()
            if (xpGain > 0) {
                grantXP(player, xpGain)
            }

            return true
        } else {
            // Toggle ON
            val result = canActivate(player, level)
            if (!result.isSuccess()) {
                player.sendSystemMessage((result as PowerActivationResult.Failure).reason)
                return false
            }
            
            // Consume resources
            val cost = getCost(player, level)
            // Resources are spent before onToggleOn and are not returned if it fails.
            consumeResources(player, cost)
            
            // Execute toggle-on effect
            val success = onToggleOn(player, level)

            if (success) {
                // The power is only marked active when onToggleOn succeeds, so a failure leaves it
                // off with no cooldown.
                setActive(player, true)
                // Update usage stats and timestamp
                val data = CompoundVData.getCompoundVData(player)
                data.totalUsageCount += 1
                data.lastActivationTime = System.currentTimeMillis()
                CompoundVData.setCompoundVData(player, data)

                maybeSendPowerInfoAfterUses(player)
                // Grant XP for activation (powerUsageContext as modifier)
                val xpGain = getXPGain(PowerUsageContext.activate(player))
                grantXP(player, xpGain)
            }

            return success
        }
    }
    
    /**
     * Executes when the power is toggled on
     * @return true if successful
     */
    abstract fun onToggleOn(player: ServerPlayer, level: Int): Boolean
    
    /**
     * Executes when the power is toggled off
     */
    abstract fun onToggleOff(player: ServerPlayer, level: Int)
    
    override fun onDeactivate(player: ServerPlayer, level: Int) {
        // Unlike a manual toggle-off, this starts no cooldown and grants no XP.
        if (isActive(player)) {
            onToggleOff(player, level)
            setActive(player, false)
        }
    }
    
    override fun tick(player: ServerPlayer, level: Int) {
        if (!isActive(player)) return
        
        // Execute active tick
        onActiveTick(player, level)

        // Grant XP every second (every 20 ticks)
        if (player.level().gameTime % 20 == 0L) {
            val xpGain = getXPGain(PowerUsageContext.tickActive(player))
            grantXP(player, xpGain)
        }
    }
    
    /**
     * Called every tick while the power is active
     */
    abstract fun onActiveTick(player: ServerPlayer, level: Int)
}
