package melvelio.mods.geneticscompoundvedition.menu

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.block.base.container_data.EnergyContainerData
import melvelio.mods.geneticscompoundvedition.menu.shared.MenuWithInventory
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.components.OutputSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.world.Container
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.item.ItemStack

/**
 * A machine's menu: the 36 player slots first (menu slots 0-35), then the machine slots that the
 * subclass adds with addSlots() once its own fields are set, and the machine's data values.
 * Data values travel as 16-bit numbers, so the energy comes in low and high halves.
 */
abstract class CraftingMachineMenu(
    menuType: MenuType<*>,
    containerId: Int,
    playerInventory: Inventory,
    protected val machineContainer: Container,
    val machineContainerData: ContainerData,
) : MenuWithInventory(menuType, containerId, playerInventory) {
    init {
        addPlayerInventorySlots()
        addDataSlots(machineContainerData)
    }

    open fun inputFilter(inputStack: ItemStack): Boolean = true

    abstract fun addSlots()

    /** The machine slots, added after the player's. */
    open fun getAmountSlots(): Int = machineContainer.containerSize

    val currentEnergy: Int get() = joined(EnergyContainerData.CURRENT_ENERGY_LOW_INDEX, EnergyContainerData.CURRENT_ENERGY_HIGH_INDEX)
    val maxEnergy: Int get() = joined(EnergyContainerData.MAX_ENERGY_LOW_INDEX, EnergyContainerData.MAX_ENERGY_HIGH_INDEX)
    val currentProgress: Int get() = machineContainerData.get(CraftingContainerData.CURRENT_PROGRESS_INDEX)
    val maxProgress: Int get() = machineContainerData.get(CraftingContainerData.MAX_PROGRESS_INDEX)

    /** Share of the craft done, from 0 to 1. */
    val progress: Float get() = if (maxProgress <= 0) 0f else (currentProgress.toFloat() / maxProgress).coerceIn(0f, 1f)

    private fun joined(lowIndex: Int, highIndex: Int): Int =
        (machineContainerData.get(highIndex) and 0xFFFF shl 16) or (machineContainerData.get(lowIndex) and 0xFFFF)

    /**
     * The usual machine slots: the input (slot 0, taking what inputFilter accepts), the output
     * (slot 1, taking nothing) and the overclockers (slot 2).
     */
    protected fun addInputOutputOverclockSlots() {
        addSlot(FilteredSlot(machineContainer, 0, 63, 42, ::inputFilter))
        addSlot(OutputSlot(machineContainer, 1, 110, 42))
        addSlot(FilteredSlot(machineContainer, 2, 26, 54) { it.`is`(ModItems.OVERCLOCKER.get()) })
    }

    /** Shift-click: from the player into the machine slots, from the machine back to the player. */
    override fun m_7648_(pPlayer: Player, pIndex: Int): ItemStack {
        val slot = slots.getOrNull(pIndex) ?: return ItemStack.EMPTY
        if (!slot.hasItem()) return ItemStack.EMPTY
        val stack = slot.item
        val original = stack.copy()
        val moved = if (pIndex < PLAYER_SLOTS) moveItemStackTo(stack, PLAYER_SLOTS, PLAYER_SLOTS + getAmountSlots(), false)
        else moveItemStackTo(stack, 0, PLAYER_SLOTS, true)
        if (!moved) return ItemStack.EMPTY
        if (stack.isEmpty) slot.set(ItemStack.EMPTY) else slot.setChanged()
        slot.onTake(pPlayer, stack)
        return original
    }

    companion object {
        const val PLAYER_SLOTS = 36
    }
}
