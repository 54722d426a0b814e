/*
 * Manages the serum machine's inventory: every change to its contents resets the machine's
 * crafting progress. Placement rules also limit the output slot to empty vials on machines that
 * are not modulators, and the stabilizer slot to stabilizer items.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer

import net.minecraft.world.item.ItemStack

class SerumMachineContainer(
    private val machine: SerumMachineBlockEntity
) : ImprovedSimpleContainer(machine, SerumMachineBlockEntity.INVENTORY_SIZE) {
    /**
     * This runs on every change to the contents, so swapping an input during a craft restarts the
     * progress from 0.
     */
    override fun m_6596_() {
        super.m_6596_()
        machine.currentProgress = 0
    }

    override fun m_7013_(slot: Int, stack: ItemStack): Boolean {
        return when (slot) {
            SerumMachineBlockEntity.INPUT_LEFT_SLOT_INDEX, SerumMachineBlockEntity.INPUT_MIDDLE_SLOT_INDEX, SerumMachineBlockEntity.INPUT_RIGHT_SLOT_INDEX -> true
            SerumMachineBlockEntity.OUTPUT_SLOT_INDEX -> !machine.isModulator && stack.m_150930_(ModItems.EMPTY_VIAL.get())
            SerumMachineBlockEntity.STABILIZER_SLOT_INDEX -> stack.m_150930_(ModItems.COMPOUND_V_STABILIZER.get())
            else -> false
        }
    }
}
