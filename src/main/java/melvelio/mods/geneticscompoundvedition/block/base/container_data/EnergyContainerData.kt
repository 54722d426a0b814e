/*
 * Reports an EnergyStorage's current and maximum energy as four int slots, each holding one 16-bit
 * half. Each query reads the storage afresh, and writes are ignored, so the slots only mirror it.
 */
package melvelio.mods.geneticscompoundvedition.block.base.container_data

import net.minecraft.world.inventory.ContainerData
import net.minecraftforge.energy.EnergyStorage

open class EnergyContainerData(val energyStorage: EnergyStorage) : ContainerData {
    // Each energy value is exposed as two 16-bit halves (low and high).
    override fun m_6413_(index: Int): Int {
        val currentEnergy = energyStorage.energyStored
        val maxEnergy = energyStorage.maxEnergyStored
        // For example, 70000 stored gives a low half of 4464 and a high half of 1, since 1 * 65536
        // + 4464 = 70000. Unknown indices return -1.
        return when (index) {
            CURRENT_ENERGY_LOW_INDEX -> currentEnergy and ENERGY_MASK
            CURRENT_ENERGY_HIGH_INDEX -> (currentEnergy ushr ENERGY_SHIFT) and ENERGY_MASK
            MAX_ENERGY_LOW_INDEX -> maxEnergy and ENERGY_MASK
            MAX_ENERGY_HIGH_INDEX -> (maxEnergy ushr ENERGY_SHIFT) and ENERGY_MASK
            else -> -1
        }
    }

    override fun m_8050_(index: Int, value: Int) {}

    override fun m_6499_(): Int {
        // Four slots, matching indices 0 through 3 in the companion object.
        return ENERGY_CONTAINER_DATA_SIZE
    }

    companion object {
        const val ENERGY_CONTAINER_DATA_SIZE = 4
        const val CURRENT_ENERGY_LOW_INDEX = 0
        const val CURRENT_ENERGY_HIGH_INDEX = 1
        const val MAX_ENERGY_LOW_INDEX = 2
        const val MAX_ENERGY_HIGH_INDEX = 3
        private const val ENERGY_SHIFT = 16
        private const val ENERGY_MASK = 0xFFFF
    }
}
