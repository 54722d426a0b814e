/*
 * Declares six tiers in order, S through D, then FUN.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.api

/**
 * Power tiers.
 */
enum class PowerTier {
    S,
    A,
    B,
    C,
    D,
    FUN
}
