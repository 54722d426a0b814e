package melvelio.mods.geneticscompoundvedition.compoundv.api

import net.minecraft.network.chat.Component

/**
 * Result of power activation attempt.
 */
sealed class PowerActivationResult {
    /**
     * Success is a single shared object, so isSuccess is a type check.
     */
    object Success : PowerActivationResult()
    data class Failure(val reason: Component) : PowerActivationResult()
    
    fun isSuccess() = this is Success
    // Property form, as most callers read it (result.isSuccess).
    @get:JvmName("isSuccessProperty") val isSuccess get() = isSuccess()
    fun isFailure() = this is Failure
    /**
     * Returns null for Success, and the reason only for Failure.
     */
    fun getFailureReason(): Component? = (this as? Failure)?.reason
}
