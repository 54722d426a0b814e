/*
 * Builds the container menu for a serum machine in two variants chosen by isModulator. The
 * modulator has five slots, a plain output slot and a minor/major mode flag. The other variant has
 * four slots and an output that accepts only an empty vial. Slots are created in the init block
 * through addSlots. isMinorMode and setMinorMode read and write the same ContainerData index, and
 * only handleButtonPressed changes it.
 */
package melvelio.mods.geneticscompoundvedition.menu.serum_machine

import melvelio.mods.geneticscompoundvedition.block.block_entity.SerumMachineBlockEntity
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.MenuWithButtons
import melvelio.mods.geneticscompoundvedition.menu.shared.components.OutputSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

class SerumMachineMenu(
	menuType: MenuType<*>,
	containerId: Int,
	playerInventory: Inventory,
	machineContainer: Container,
	craftingContainerData: ContainerData,
	private val isModulator: Boolean,
) : CraftingMachineMenu(menuType, containerId, playerInventory, machineContainer, craftingContainerData), MenuWithButtons {
	companion object {
		const val CYCLE_MODE_BUTTON_ID: Int = 0
	}

	/**
	 * Gives the menu its own empty SimpleContainer and SimpleContainerData, and takes
	 * SERUM_MODULATOR or SERUM_SYNTHETIZER as the menu type from the same flag.
	 */
	@Suppress("unused")
	constructor(containerId: Int, playerInventory: Inventory, isModulator: Boolean) : this(
		menuType = if (isModulator) ModMenuTypes.SERUM_MODULATOR.get() else ModMenuTypes.SERUM_SYNTHETIZER.get(),
		containerId = containerId,
		playerInventory = playerInventory,
		machineContainer = SimpleContainer(SerumMachineBlockEntity.INVENTORY_SIZE), // 3 inputs, 1 output, 1 stabilizer
		craftingContainerData = SimpleContainerData(SerumMachineBlockEntity.CONTAINER_DATA_SIZE), // Index 6 holds the minor mode flag
		isModulator = isModulator
	)

	/**
	 * Declared above the init block, and Kotlin runs initializers in textual order, so the count
	 * already matches the slots addSlots creates: 5 with the stabilizer, 4 without.
	 */
	private val amountSlots = if (isModulator) 5 else 4
	override fun getAmountSlots(): Int = amountSlots

	init {
		addSlots()
	}

	override fun addSlots() {
		val baseSlot = Slot(machineContainer, SerumMachineBlockEntity.INPUT_LEFT_SLOT_INDEX, 60, 21)
		val ingredient1Slot = Slot(machineContainer, SerumMachineBlockEntity.INPUT_MIDDLE_SLOT_INDEX, 83, 14)
		val ingredient2Slot = Slot(machineContainer, SerumMachineBlockEntity.INPUT_RIGHT_SLOT_INDEX, 106, 21)
		// In the non-modulator output slot, m_5857_ returns true only when m_150930_ matches the
		// empty vial item, and m_6641_ returns 1.
		val resultSlot = if (isModulator) OutputSlot(machineContainer, SerumMachineBlockEntity.OUTPUT_SLOT_INDEX, 83, 62) else object : Slot(machineContainer, SerumMachineBlockEntity.OUTPUT_SLOT_INDEX, 83, 62) {
			override fun m_5857_(stack: ItemStack) = stack.m_150930_(ModItems.EMPTY_VIAL.get())
			override fun m_6641_() = 1
		}
		val stabilizerSlot = Slot(machineContainer, SerumMachineBlockEntity.STABILIZER_SLOT_INDEX, 141, 62)

		m_38897_(baseSlot)
		m_38897_(ingredient1Slot)
		m_38897_(ingredient2Slot)
		m_38897_(resultSlot)
		// The stabilizer Slot is built in both variants but passed to m_38897_ only for the
		// modulator.
		if (isModulator) m_38897_(stabilizerSlot)
	}

	/**
	 * Any stored value other than 1 reads as false, and the non-modulator variant returns false
	 * without reading the data.
	 */
	val isMinorMode get(): Boolean {
		if (!isModulator) return false
		return machineContainerData.m_6413_(SerumMachineBlockEntity.IS_MINOR_MODE_INDEX) == 1
	}

	private fun setMinorMode(value: Boolean) {
		if (!isModulator) return
		machineContainerData.m_8050_(SerumMachineBlockEntity.IS_MINOR_MODE_INDEX, if (value) 1 else 0)
	}

	override fun handleButtonPressed(buttonId: Int) {
		if (!isModulator) return

		// Unknown button ids fall through and change nothing; CYCLE_MODE_BUTTON_ID flips the flag,
		// so a stored 0 becomes 1.
		when (buttonId) {
			CYCLE_MODE_BUTTON_ID -> setMinorMode(!isMinorMode)
		}
	}
}
