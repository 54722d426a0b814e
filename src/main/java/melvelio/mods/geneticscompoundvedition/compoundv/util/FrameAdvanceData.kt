/*
 * Pairs a player's saved frozen-entity data with a refreeze time and level key.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.util

import java.util.UUID

data class FrameAdvanceData(
    val playerUuid: UUID,
    val refreezeAt: Long,
    val savedData: FrozenEntityData,
    val levelKey: String
)
