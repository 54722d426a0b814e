package melvelio.mods.geneticscompoundvedition.block.base.container_data

import java.util.function.IntSupplier
import net.minecraftforge.energy.EnergyStorage

/**
 * The energy values (indices 0-3) plus the progress toward the craft: index 4 the maximum and
 * index 5 the current progress. Writes are ignored, as every value is read from the machine.
 */
open class CraftingContainerData(
    energyStorage: EnergyStorage,
    private val intMaxProgressSupplier: IntSupplier,
    private val intCurrentProgressSupplier: IntSupplier
) : EnergyContainerData(energyStorage) {
    override fun m_6413_(index: Int): Int = when (index) {
        MAX_PROGRESS_INDEX -> intMaxProgressSupplier.asInt
        CURRENT_PROGRESS_INDEX -> intCurrentProgressSupplier.asInt
        else -> super.m_6413_(index)
    }

    override fun m_6499_(): Int = CRAFTING_CONTAINER_DATA_SIZE

    companion object {
        const val MAX_PROGRESS_INDEX = 4
        const val CURRENT_PROGRESS_INDEX = 5
        const val CRAFTING_CONTAINER_DATA_SIZE = 6
    }
}
