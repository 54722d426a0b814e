/*
 * Decides, for a living entity, whether its compound-V power state should make it sink while
 * swimming, and whether it holds hydrokinesis in either power slot. Both checks read the
 * CompoundVData of a Player and answer false for any other entity. shouldSink looks at the primary
 * slot before the secondary one and stops at the first hydrokinesis slot it finds, whose stored
 * sink value becomes the answer.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.util

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

object SwimStateHelper {
    
    private val HYDROKINESIS: ResourceLocation = OtherUtil.modResource("hydrokinesis")
    private val DENSITY_CONTROL: ResourceLocation = OtherUtil.modResource("density_control")

    /**
     * Keys are read from each slot's own power data, so the primary and secondary slots keep
     * separate values under the same names.
     */
    private const val HYDRO_SINK_KEY = "_hydro_sink_mode"
    private const val DENSITY_MODE_KEY = "_density_mode"
    
    fun shouldSink(entity: LivingEntity): Boolean {
        if (entity !is Player) return false
        val player = entity
        
        val compoundVData = CompoundVData.getCompoundVData(player)
        
        // Check primary power slot
        if (compoundVData.assignedPower == HYDROKINESIS) {
            // Returns even when the stored value is false, so a hydrokinesis primary means the
            // secondary slot is never checked.
            return compoundVData.powerData.m_128471_(HYDRO_SINK_KEY)
        }
        if (compoundVData.assignedPower == DENSITY_CONTROL) {
            val isActive = compoundVData.powerData.m_128471_("${DENSITY_CONTROL.m_135815_()}_is_active")
            val densityMode = compoundVData.powerData.m_128451_(DENSITY_MODE_KEY)
            // Only an active density power in mode 0 sinks; any other mode or an inactive power
            // falls through to the secondary slot.
            if (isActive && densityMode == 0) return true
        }
        
        // Check secondary power slot
        if (compoundVData.secondaryPower == HYDROKINESIS) {
            return compoundVData.secondaryPowerData.m_128471_(HYDRO_SINK_KEY)
        }
        if (compoundVData.secondaryPower == DENSITY_CONTROL) {
            val isActive = compoundVData.secondaryPowerData.m_128471_("${DENSITY_CONTROL.m_135815_()}_is_active")
            val densityMode = compoundVData.secondaryPowerData.m_128451_(DENSITY_MODE_KEY)
            if (isActive && densityMode == 0) return true
        }
        
        return false
    }
    
    fun hasHydrokinesis(entity: LivingEntity): Boolean {
        if (entity !is Player) return false
        
        val player = entity
        val compoundVData = CompoundVData.getCompoundVData(player)
        
        // A match in either slot counts.
        return compoundVData.assignedPower == HYDROKINESIS || 
               compoundVData.secondaryPower == HYDROKINESIS
    }
}
