package melvelio.mods.geneticscompoundvedition.compoundv.powers.base

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Base class for powers activated manually by the player (right-click)
 */
abstract class ActivatedPower : AbstractPower() {
    
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // Check cooldown
        val cooldownKey = "${id.m_135815_()}_activate"
        if (isOnCooldown(player, cooldownKey)) {
            // Integer division truncates: 1999 ms shows as 1s, and anything under 1000 ms shows as
            // 0s.
            val remainingSeconds = getRemainingCooldown(player, cooldownKey) / 1000
            return PowerActivationResult.Failure(Component.m_237113_("Cooldown: ${remainingSeconds}s"))
        }
        
        // Check resources
        val cost = getCost(player, level)
        if (!hasResources(player, cost)) {
            return PowerActivationResult.Failure(Component.m_237113_("Not enough resources!"))
        }
        
        // Additional custom checks
        return canActivateCustom(player, level)
    }
    
    /**
     * Custom checks for activation (can be overridden)
     */
    protected open fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Success
    }
    
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val result = canActivate(player, level)

        if (!result.isSuccess) {
            player.m_213846_((result as PowerActivationResult.Failure).reason)
            return false
        }
        
        // Consume resources
        val cost = getCost(player, level)
        consumeResources(player, cost)
        
        // Execute power logic
        val success = executeActivation(player, level)
        
        if (success) {
            // Set cooldown
            val cooldownKey = "${id.m_135815_()}_activate"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))
            
            // Grant XP
            val xpGain = getXPGain(PowerUsageContext.activate(player))
            grantXP(player, xpGain)

            // Update tracking data
            val data = CompoundVData.getCompoundVData(player)
            // Incremented before maybeSendPowerInfoAfterUses, so its usage count check passes on
            // the first successful activation.
            data.totalUsageCount++
            data.lastActivationTime = System.currentTimeMillis()
            CompoundVData.setCompoundVData(player, data)
            
            // Check if we need to send power info after use
            maybeSendPowerInfoAfterUses(player)
        }
        
        return success
    }
    
    /**
     * Power-specific activation logic
     * @return true if activation succeeded, false otherwise
     */
    abstract fun executeActivation(player: ServerPlayer, level: Int): Boolean
}
