/*
 * Gathers helpers that powers inherit for resource checks and deduction, cooldown bookkeeping, XP
 * grants, a one-time power notice, and typed reads and writes of per-power values. Every cost
 * passes through the private scale functions. These multiply the base amount by a global server
 * config multiplier and, for hunger and health, by a per-power entry looked up by id.m_135815_().
 * Cooldowns, usage counters and custom values all live in the record from
 * CompoundVData.getCompoundVData, and each mutating helper reads it, changes it and writes it back
 * with setCompoundVData. ActivatedPower runs hasResources (inside canActivate) before
 * consumeResources, so deductions follow a successful check.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.base

import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.config.ServerConfig

import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource

abstract class AbstractPower

/**
 * Tool methods for powers
 * These methods help implement common behaviors like cooldowns, resource management, etc.
 */
: CompoundVPower {
    
    /**
     * Checks if the player has enough resources to execute the power
     */
    protected fun hasResources(player: ServerPlayer, cost: PowerCost): Boolean {
        // When player.m_150110_().f_35937_ is true the check passes without scaling or comparing
        // anything, and consumeResources skips deduction on the same flag, so the two stay in
        // step.
        if (player.m_150110_().f_35937_) return true
        
        // Costs are scaled exactly as in consumeResources, so the amount checked is the amount
        // later taken.
        val hungerCost = scaleHunger(cost.hunger)
        val xpCost = scaleXp(cost.xpLevels)
        val healthCost = scaleHealth(cost.health)
        
        // Check hunger
        if (hungerCost > 0 && player.m_36324_().m_38702_() < hungerCost) {
            return false
        }
        
        // Check XP
        if (xpCost > 0 && player.f_36078_ < xpCost) {
            return false
        }
        
        // Check health
        if (healthCost > 0 && player.m_21223_() <= healthCost) {
            // The comparison is <=, so a player with exactly 4.0 health fails a scaled cost of 4.0
            // and needs strictly more than the cost.
            return false // Can't kill yourself
        }
        
        return true
    }
    
    /**
     * Consumes resources from the player
     */
    protected fun consumeResources(player: ServerPlayer, cost: PowerCost) {
        if (player.m_150110_().f_35937_) return
        
        val hungerCost = scaleHunger(cost.hunger)
        val xpCost = scaleXp(cost.xpLevels)
        val healthCost = scaleHealth(cost.health)
        
        if (hungerCost > 0) {
            // The food value is floored at 0, so a cost of 5 against a level of 3 leaves 0 rather
            // than a negative number.
            player.m_36324_().m_38705_((player.m_36324_().m_38702_() - hungerCost).coerceAtLeast(0))
        }
        
        if (xpCost > 0) {
            // XP is taken by passing the negated scaled cost to m_6749_.
            player.m_6749_(-xpCost)
        }
        
        if (healthCost > 0) {
            player.m_6469_(DamageSource(player.m_269291_().m_269425_().m_269150_()), healthCost)
        }
    }
    
    /**
     * Checks if the power is on cooldown
     */
    protected fun isOnCooldown(player: ServerPlayer, cooldownKey: String): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        // A missing entry means no cooldown was set or it was removed, so the power is not
        // blocked.
        val cooldownEnd = data.cooldowns[cooldownKey] ?: return false
        // Entries hold absolute end times in milliseconds; expired entries are not deleted here
        // and simply compare as past.
        return System.currentTimeMillis() < cooldownEnd
    }
    
    /**
     * Sets a cooldown for the player
     */
    protected fun setCooldown(player: ServerPlayer, cooldownKey: String, durationMs: Long) {
        val data = CompoundVData.getCompoundVData(player)
        
        // Apply global multiplier
        val globalMultiplier = ServerConfig.CONFIG.powersCooldownMultiplier.get()
        // Per-power settings are keyed by id.m_135815_(), and with no entry the multiplier falls
        // back to 1.0.
        val perPowerConfig = ServerConfig.CONFIG.perPowerConfigs[id.m_135815_()]
        val perPowerMultiplier = perPowerConfig?.cooldownMultiplier?.get() ?: 1.0
        // Example: 10000 ms with global 0.5 and per-power 1.5 gives 7500 ms; toLong truncates
        // fractions, and a negative product clamps to 0, which expires at once.
        val finalCooldown = (durationMs * globalMultiplier * perPowerMultiplier).toLong().coerceAtLeast(0)
        
        // Setting the same key again replaces the earlier end time rather than extending it.
        data.cooldowns[cooldownKey] = System.currentTimeMillis() + finalCooldown
        CompoundVData.setCompoundVData(player, data)
    }
    
    /**
     * Gets the remaining time of cooldown in milliseconds
     */
    protected fun getRemainingCooldown(player: ServerPlayer, cooldownKey: String): Long {
        val data = CompoundVData.getCompoundVData(player)
        val cooldownEnd = data.cooldowns[cooldownKey] ?: return 0
        // Clamped at 0 so an expired entry still in the map reports no time left.
        return (cooldownEnd - System.currentTimeMillis()).coerceAtLeast(0)
    }
    
    /**
     * Removes a cooldown
     */
    protected fun removeCooldown(player: ServerPlayer, cooldownKey: String) {
        val data = CompoundVData.getCompoundVData(player)
        data.cooldowns.remove(cooldownKey)
        CompoundVData.setCompoundVData(player, data)
    }
    
    /**
     * Grants XP to the player for the power
     */
    protected fun grantXP(player: ServerPlayer, amount: Int) {
        CompoundVData.grantPowerXP(player, amount)
    }
    
    /**
     * Sends power info to the player once the power has been used, if it is still pending
     */
    protected fun maybeSendPowerInfoAfterUses(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        // Fires only while the pending flag is true and at least one use is counted;
        // ActivatedPower increments totalUsageCount before calling this, so the first successful
        // activation triggers the notice.
        if (data.powerData.m_128471_("_pending_power_info") && data.totalUsageCount >= 1) {
            player.m_213846_(Component.m_237113_("§a§lYou gained the power: §f").m_7220_(displayName))
            player.m_213846_(Component.m_237113_("§7Type §e/compoundv getpowerinfo §7to learn more!"))
            // Remove the pending flag
            data.powerData.m_128379_("_pending_power_info", false)
            // Saving the cleared flag keeps the two messages from being sent again on later uses.
            CompoundVData.setCompoundVData(player, data)
        }
    }
    
    /**
     * Sets power-specific custom data (generic method)
     */
    protected fun <T> setPowerData(player: ServerPlayer, key: String, value: T) {
        val data = CompoundVData.getCompoundVData(player)
        // Only these six types are stored. Other types throw IllegalArgumentException, while a
        // null value hits the !! and throws NullPointerException; in both cases nothing is saved.
        when (value) {
            is Boolean -> data.powerData.m_128379_(key, value)
            is Int -> data.powerData.m_128405_(key, value)
            is Long -> data.powerData.m_128356_(key, value)
            is Float -> data.powerData.m_128350_(key, value)
            is Double -> data.powerData.m_128347_(key, value)
            is String -> data.powerData.m_128359_(key, value)
            else -> throw IllegalArgumentException("Unsupported type: ${value!!::class.simpleName}")
        }
        CompoundVData.setCompoundVData(player, data)
    }
    
    /**
     * Gets power-specific custom data
     */
    protected fun getPowerDataBoolean(player: ServerPlayer, key: String, defaultValue: Boolean = false): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        // Checking the key first separates a stored false from an absent key, which yields
        // defaultValue.
        return if (data.powerData.m_128441_(key)) data.powerData.m_128471_(key) else defaultValue
    }
    
    protected fun getPowerDataInt(player: ServerPlayer, key: String, defaultValue: Int = 0): Int {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128441_(key)) data.powerData.m_128451_(key) else defaultValue
    }
    
    protected fun getPowerDataLong(player: ServerPlayer, key: String, defaultValue: Long = 0): Long {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128441_(key)) data.powerData.m_128454_(key) else defaultValue
    }
    
    protected fun getPowerDataFloat(player: ServerPlayer, key: String, defaultValue: Float = 0f): Float {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128441_(key)) data.powerData.m_128457_(key) else defaultValue
    }
    
    protected fun getPowerDataString(player: ServerPlayer, key: String, defaultValue: String = ""): String {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128441_(key)) data.powerData.m_128461_(key) else defaultValue
    }

    /**
     * The level whose dimension id is stored under key, or the player's current level when none is
     * stored or the server has no such level.
     */
    protected fun getPowerDataLevel(player: ServerPlayer, key: String): ServerLevel =
        ResourceLocation.tryParse(getPowerDataString(player, key))
            ?.let { player.server.getLevel(ResourceKey.create(Registries.DIMENSION, it)) } ?: player.serverLevel()
    
    // Resource scaling methods
    private fun scaleHunger(base: Int): Int {
        // Non-positive base costs return 0 without reading the config.
        if (base <= 0) return 0
        val global = ServerConfig.CONFIG.powersHungerMultiplier.get()
        val perPowerConfig = ServerConfig.CONFIG.perPowerConfigs[id.m_135815_()]
        val perPowerMultiplier = perPowerConfig?.hungerMultiplier?.get() ?: 1.0
        // Rounds up: base 3 with global 1.0 and per-power 0.5 gives 1.5, charged as 2, so any
        // positive scaled cost takes at least 1 hunger.
        val scaled = Math.ceil(base * global * perPowerMultiplier).toInt()
        return scaled.coerceAtLeast(0)
    }
    
    private fun scaleXp(base: Int): Int {
        if (base <= 0) return 0
        val global = ServerConfig.CONFIG.powersXpCostMultiplier.get()
        // XP uses only the global multiplier and no per-power entry; base 2 times 1.2 is 2.4,
        // rounded up to 3 levels.
        val scaled = Math.ceil(base * global).toInt()
        return scaled.coerceAtLeast(0)
    }
    
    private fun scaleHealth(base: Float): Float {
        if (base <= 0f) return 0f
        val global = ServerConfig.CONFIG.powersDamageMultiplier.get()
        val perPowerConfig = ServerConfig.CONFIG.perPowerConfigs[id.m_135815_()]
        val perPowerMultiplier = perPowerConfig?.damageMultiplier?.get() ?: 1.0
        // Health stays fractional, so base 2.0 with multipliers 1.5 and 1.0 yields 3.0 with no
        // rounding.
        val scaled = (base * global * perPowerMultiplier).toFloat()
        // The clamp keeps negative multipliers from turning the cost into healing.
        return scaled.coerceAtLeast(0f)
    }
}
