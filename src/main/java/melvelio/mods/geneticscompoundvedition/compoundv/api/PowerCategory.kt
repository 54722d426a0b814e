package melvelio.mods.geneticscompoundvedition.compoundv.api

/**
 * Power categories for organization and filtering.
 */
enum class PowerCategory {
    /**
     * Ordinals and values() follow this declaration order.
     */
    COMBAT,
    MOBILITY,
    UTILITY,
    SPECIAL
}
