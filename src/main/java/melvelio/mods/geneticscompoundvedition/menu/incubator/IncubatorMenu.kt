/*
 * Incubator menu used on both sides. Both secondary constructors end in the primary one, whose
 * init adds five slots over the machine container. The two-argument constructor supplies an empty
 * container and data array sized from the block entity's constants, so every index used here
 * exists. The low temperature flag lives in the menu's container data: IncubatorScreen sends
 * TOGGLE_TEMPERATURE_BUTTON_ID, and handleButtonPressed flips the value there.
 */
package melvelio.mods.geneticscompoundvedition.menu.incubator

import melvelio.mods.geneticscompoundvedition.block.block_entity.IncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.MenuWithButtons
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot

/**
 * The top ingredient (container slot 0), three bottom items brewed one at a time (slots 1-3)
 * and the overclockers (slot 4). Data index 6 is the low temperature flag, which the
 * temperature button flips.
 */
open class IncubatorMenu(
    menuType: MenuType<*>,
    containerId: Int,
    playerInventory: Inventory,
    machineContainer: Container,
    craftingContainerData: ContainerData,
) : CraftingMachineMenu(menuType, containerId, playerInventory, machineContainer, craftingContainerData), MenuWithButtons {
    constructor(containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) :
        this(ModMenuTypes.INCUBATOR.get(), containerId, playerInventory, machineContainer, craftingContainerData)

    /**
     * The container size is OVERCLOCK_SLOT_INDEX + 1 so that the highest slot index added in
     * addSlots exists in the empty container.
     */
    constructor(containerId: Int, playerInventory: Inventory) :
        this(containerId, playerInventory, SimpleContainer(IncubatorBlockEntity.OVERCLOCK_SLOT_INDEX + 1), SimpleContainerData(IncubatorBlockEntity.CONTAINER_DATA_SIZE))

    init {
        // This runs after the superclass constructor, so a subclass that overrides addSlots has it
        // called before its own properties are initialized.
        addSlots()
    }

    /**
     * Any nonzero value counts as low temperature.
     */
    val isLowTemp: Boolean get() = machineContainerData.get(IncubatorBlockEntity.LOW_TEMP_INDEX) != 0

    override fun addSlots() {
        addSlot(Slot(machineContainer, IncubatorBlockEntity.TOP_SLOT_INDEX, 79, 17))
        for ((i, slot) in IncubatorBlockEntity.BOTTOM_SLOT_INDICES.withIndex()) {
            // Bottom slots step 23 pixels right from x 56 (56, 79, 102). The middle one sits at y
            // 58 and the outer two at 51, and each holds a single item.
            addSlot(object : Slot(machineContainer, slot, 56 + i * 23, if (i == 1) 58 else 51) {
                override fun getMaxStackSize(): Int = 1
            })
        }
        addSlot(FilteredSlot(machineContainer, IncubatorBlockEntity.OVERCLOCK_SLOT_INDEX, 26, 54) { it.`is`(ModItems.OVERCLOCKER.get()) })
    }

    override fun handleButtonPressed(buttonId: Int) {
        // Other button ids are ignored. The flag is written as 1 or 0, the opposite of what was
        // just read.
        if (buttonId == TOGGLE_TEMPERATURE_BUTTON_ID) machineContainerData.set(IncubatorBlockEntity.LOW_TEMP_INDEX, if (isLowTemp) 0 else 1)
    }

    companion object {
        const val TOGGLE_TEMPERATURE_BUTTON_ID = 0
    }
}
