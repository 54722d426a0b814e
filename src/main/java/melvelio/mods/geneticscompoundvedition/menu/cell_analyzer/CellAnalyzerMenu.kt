/*
 * Sets up the cell analyzer's menu: the standard input, output and overclock slots, with the input
 * limited to organic matter that carries an entity.
 */
package melvelio.mods.geneticscompoundvedition.menu.cell_analyzer

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack

class CellAnalyzerMenu(containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) :
    CraftingMachineMenu(ModMenuTypes.CELL_ANALYZER.get(), containerId, playerInventory, machineContainer, craftingContainerData) {
    /**
     * Supplies a fresh three-slot container and zeroed data of the crafting size in place of a
     * machine's own.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(containerId, playerInventory, SimpleContainer(3), SimpleContainerData(CraftingContainerData.CRAFTING_CONTAINER_DATA_SIZE))

    init {
        // Runs after the base init, so the machine slots come after the 36 player slots.
        addSlots()
    }

    /**
     * Organic matter without an entity is refused, as is any other item.
     */
    override fun inputFilter(inputStack: ItemStack): Boolean = inputStack.`is`(ModItems.ORGANIC_MATTER.get()) && EntityDnaItem.hasEntity(inputStack)

    override fun addSlots() = addInputOutputOverclockSlots()
}
