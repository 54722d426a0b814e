/*
 * Records a damage source and amount, timestamped in wall-clock milliseconds by default.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.util

import net.minecraft.world.damagesource.DamageSource

data class DamageEntry(
    val source: DamageSource,
    val amount: Float,
    val timestamp: Long = System.currentTimeMillis()
)
