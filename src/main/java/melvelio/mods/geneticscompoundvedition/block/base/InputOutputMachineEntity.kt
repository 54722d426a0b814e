package melvelio.mods.geneticscompoundvedition.block.base

import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState

/**
 * A machine that turns one input item (slot 0) into one output item (slot 1), with overclockers
 * in slot 2. Only the input and overclock slots accept items from outside.
 */
abstract class InputOutputMachineEntity(type: BlockEntityType<*>, pos: BlockPos, state: BlockState) : ProcessingMachineEntity(type, pos, state) {
    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, 3) {
        override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = when (slot) {
            INPUT_SLOT -> isInput(stack)
            OVERCLOCK_SLOT -> stack.`is`(ModItems.OVERCLOCKER.get())
            else -> false
        }
    }

    abstract fun isInput(stack: ItemStack): Boolean

    /** What one input item becomes, or null when it cannot be processed now. */
    protected abstract fun result(input: ItemStack): ItemStack?

    override fun hasRecipe(): Boolean {
        val input = container.getItem(INPUT_SLOT)
        return isInput(input) && result(input)?.let { outputSlotHasRoom(it) } == true
    }

    override fun craftItem() {
        val output = result(container.getItem(INPUT_SLOT)) ?: return
        addToOutput(output)
        container.removeItem(INPUT_SLOT, 1)
    }
}
