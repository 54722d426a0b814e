/*
 * Exposes the serum machine's synced integer data. The base crafting data handles energy and
 * progress, one extra index mirrors the minor-mode flag as 0 or 1, and the reported count includes
 * that extra index.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData

import net.minecraftforge.energy.EnergyStorage

class SerumMachineContainerData(
    private val machine: SerumMachineBlockEntity,
    energyStorage: EnergyStorage,
    intMaxProgressSupplier: IntSupplier,
    intCurrentProgressSupplier: IntSupplier
) : CraftingContainerData(energyStorage, intMaxProgressSupplier, intCurrentProgressSupplier) {

    // Index 6 carries the minor-mode flag on top of the base crafting data
    override fun m_8050_(index: Int, value: Int) {
        // Any nonzero value turns minor mode on, so writing 2 or -1 has the same effect as writing
        // 1.
        when (index) {
            SerumMachineBlockEntity.IS_MINOR_MODE_INDEX -> machine.isMinorMode = value != 0
            else -> super.m_8050_(index, value)
        }
    }

    override fun m_6413_(index: Int): Int {
        return when (index) {
            SerumMachineBlockEntity.IS_MINOR_MODE_INDEX -> if (machine.isMinorMode) 1 else 0
            else -> super.m_6413_(index)
        }
    }

    override fun m_6499_(): Int {
        return SerumMachineBlockEntity.CONTAINER_DATA_SIZE
    }
}
