/*
 * Builds the gene splicer's four machine slots by hand, each with its own item filter, in
 * container index order after the 36 player slots. The base class's shift-click tries these slots
 * in that same order.
 */
package melvelio.mods.geneticscompoundvedition.menu.gene_splicer

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.block.block_entity.GeneSplicerBlockEntity
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack

/**
 * The syringe whose genes are taken (container slot 0), the clean syringe that receives them
 * (slot 1), the overclockers (slot 2) and the gene-less DNA helices used up as catalyst (slot 3).
 */
class GeneSplicerMenu(containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) :
    CraftingMachineMenu(ModMenuTypes.GENE_SPLICER.get(), containerId, playerInventory, machineContainer, craftingContainerData) {
    /**
     * Supplies a fresh container sized by GeneSplicerBlockEntity.INVENTORY_SIZE and zeroed data of
     * the crafting size in place of a machine's own.
     */
    constructor(containerId: Int, playerInventory: Inventory) :
        this(containerId, playerInventory, SimpleContainer(GeneSplicerBlockEntity.INVENTORY_SIZE), SimpleContainerData(CraftingContainerData.CRAFTING_CONTAINER_DATA_SIZE))

    init {
        // Runs after the base init, so these slots start at menu index 36.
        addSlots()
    }

    /**
     * Only blood is checked here, so a contaminated syringe is accepted as well as a clean one.
     */
    override fun inputFilter(inputStack: ItemStack): Boolean = SyringeItem.hasBlood(inputStack)

    override fun addSlots() {
        addSlot(FilteredSlot(machineContainer, GeneSplicerBlockEntity.INPUT_SLOT_INDEX, 44, 42, ::inputFilter))
        // The receiving syringe must hold blood and be clean; a clean syringe with blood also
        // passes the input filter, so shift-clicking one tries slot 0 first.
        addSlot(FilteredSlot(machineContainer, GeneSplicerBlockEntity.OUTPUT_SLOT_INDEX, 116, 42) {
            SyringeItem.hasBlood(it) && !SyringeItem.isContaminated(it)
        })
        addSlot(FilteredSlot(machineContainer, GeneSplicerBlockEntity.OVERCLOCK_SLOT_INDEX, 26, 54) { it.`is`(ModItems.OVERCLOCKER.get()) })
        // The catalyst slot takes only DNA helices that have no gene.
        addSlot(FilteredSlot(machineContainer, GeneSplicerBlockEntity.CATALYST_SLOT_INDEX, 80, 20) {
            it.`is`(ModItems.DNA_HELIX.get()) && !DnaHelixItem.hasGene(it)
        })
    }
}
