/*
 * Cancels every LivingHurtEvent whose entity is in the dimension keyed by
 * TemporalDimensionRegistry.TEMPORAL_DIMENSION_KEY, so living entities there take no damage
 * through this event, and logs each cancellation at debug level.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import com.mojang.logging.LogUtils

import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry

import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import org.slf4j.Logger

/**
 * Event handler for temporal dimension-specific rules.
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.FORGE)
@Suppress("UNUSED")
object TemporalDimensionEventHandler {

    private val LOGGER: Logger = LogUtils.getLogger()

    /**
     * Prevents all damage to living entities in the temporal dimension.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingHurt(event: LivingHurtEvent) {
        val entity = event.entity

        // This compares dimension keys; entities in every other dimension are left untouched.
        if (entity.level().dimension() == TemporalDimensionRegistry.TEMPORAL_DIMENSION_KEY) {
            event.isCanceled = true
            LOGGER.debug("[TEMPORAL] Prevented {} damage to {} in temporal dimension", event.amount, entity.type.descriptionId)
        }
    }
}
