/*
 * Wraps the machine's container for automated item access and repeats the output-slot rule, so
 * only empty vials can enter it, and only on machines that are not modulators; every other slot
 * uses the wrapper's default check.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer

import net.minecraft.world.item.ItemStack
import net.minecraftforge.items.wrapper.InvWrapper

class SerumMachineItemHandler(
    private val machine: SerumMachineBlockEntity,
    container: ImprovedSimpleContainer
) : InvWrapper(container) {

    override fun isItemValid(slot: Int, stack: ItemStack): Boolean {
        return when (slot) {
            SerumMachineBlockEntity.OUTPUT_SLOT_INDEX -> !machine.isModulator && stack.m_150930_(ModItems.EMPTY_VIAL.get())
            else -> super.isItemValid(slot, stack)
        }
    }
}
