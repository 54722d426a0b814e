package melvelio.mods.geneticscompoundvedition.compoundv.api

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

/**
 * Core interface for all Compound V powers.
 */
interface CompoundVPower {
    /**
     * Unknown action types give no XP in getXPGain.
     */
    val id: ResourceLocation
    val displayName: Component
    val description: List<Component>
    val category: PowerCategory
    val tier: PowerTier
    val icon: ResourceLocation
    
    // ===== Power Activation =====
    
    /**
     * Check if power can be activated (cooldowns, resources, conditions, etc.)
     * @return PowerActivationResult with success/failure and reason
     */
    fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult
    
    /**
     * Called when power is activated. Implement power effect here.
     * @return true if activation was successful
     */
    fun onActivate(player: ServerPlayer, level: Int): Boolean
    
    /**
     * Called when power is deactivated or duration expires.
     */
    fun onDeactivate(player: ServerPlayer, level: Int) { }
    
    // ===== Passive Powers =====
    
    /**
     * Called every tick for passive powers OR while active for active powers.
     * Receives level for scaling.
     */
    fun tick(player: ServerPlayer, level: Int) { }
    
    // ===== Power Leveling =====
    
    /**
     * Maximum level this power can reach. Default is 5.
     */
    open val maxLevel: Int
        get() = 5
    
    /**
     * XP required to reach the next level.
     * @param currentLevel The level you are currently at
     */
    open fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        // XP needed to leave each level: 1→30, 2→70, 3→100, 4→150. Reaching level 5 from level 1
        // takes 350 in total. Any other level, including 0 or negatives, needs 200.
        1 -> 30
        2 -> 70
        3 -> 100
        4 -> 150
        else -> 200
    }
    
    /**
     * Calculate XP gained from specific actions.
     * Override to customize XP gain per power.
     */
    open fun getXPGain(context: PowerUsageContext): Int = when (context.actionType) {
        PowerUsageContext.ACTIVATE -> 1
        PowerUsageContext.TICK_ACTIVE -> 1
        PowerUsageContext.KILL_MOB -> 5
        PowerUsageContext.KILL_BOSS -> 50
        PowerUsageContext.KILL_PLAYER -> 20
        else -> 0
    }
    
    /**
     * Called when power levels up. Override for custom effects.
     */
    fun onLevelUp(player: ServerPlayer, newLevel: Int) {
        // §6§l starts gold bold text and §f switches to white for the power name and the rest of
        // the message.
        player.sendSystemMessage(
            Component.literal("§6§l[POWER UP!] §f")
                .append(displayName)
                .append(" is now Level $newLevel!")
        )
    }
    
    // ===== Cooldowns =====
    
    /**
     * Get cooldown duration for this power at specific level.
     */
    fun getCooldownDuration(player: ServerPlayer, level: Int): Long
    
    // ===== Resources/Costs =====
    
    /**
     * Get resource costs for activating this power.
     */
    fun getCost(player: ServerPlayer, level: Int): PowerCost
    
    // ===== Save/Load =====
    
    /**
     * Serialize power-specific data (cooldowns, states, etc.)
     */
    fun saveData(player: ServerPlayer): CompoundTag = CompoundTag()
    
    /**
     * Deserialize power-specific data.
     */
    fun loadData(player: ServerPlayer, data: CompoundTag) { }
    
    // ===== Events =====
    
    /**
     * Called when player loses/removes this power.
     * Clean up any power-specific state.
     */
    fun onPowerRemoved(player: ServerPlayer) { }
    
    /**
     * Called when player acquires this power.
     * Marks power info as pending for the newly acquired power.
     */
    fun onPowerAcquired(player: ServerPlayer) {
        // Flag pending power info for newly acquired power
        val data = melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData.getCompoundVData(player)
        // The flag is set on the fetched data and stored back with setCompoundVData on the next
        // line, so it persists.
        data.powerData.putBoolean("_pending_power_info", true)
        melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData.setCompoundVData(player, data)
    }
}
