/*
 * Holds the hunger, XP-level, health and custom costs of activating a power, each defaulting to
 * zero or empty.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.api

/**
 * Defines the resource costs for activating a power.
 */
data class PowerCost(
    val hunger: Int = 0,
    val xpLevels: Int = 0,
    val health: Float = 0f,
    val custom: Map<String, Any> = emptyMap()
) {
    /**
     * Any custom entry makes the cost non-free, even when all numeric costs are zero.
     */
    fun isFree() = hunger == 0 && xpLevels == 0 && health == 0f && custom.isEmpty()
    
    companion object {
        val FREE = PowerCost()
        
        fun hunger(amount: Int) = PowerCost(hunger = amount)
        fun xpLevels(amount: Int) = PowerCost(xpLevels = amount)
        fun health(amount: Float) = PowerCost(health = amount)
    }
}
