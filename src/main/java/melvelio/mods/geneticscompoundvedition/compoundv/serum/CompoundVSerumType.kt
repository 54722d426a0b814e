/*
 * Defines the three serum kinds, each with a stored id, a base success chance and an optional
 * default duration.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.serum

enum class CompoundVSerumType(
    val id: String,
    val baseSuccessChance: Float,
    val defaultDurationSeconds: Int?
) {
    COMPOUND_V("compound_v", 0.50F, null),
    V24("v24", 0.80F, 60),
    V_ONE("vone", 0.70F, null)
}
