/*
 * Defines the plasmid infuser's menu: CraftingMachineMenu plus three filtered machine slots for a
 * gene-carrying DNA helix, a plasmid and an overclocker. Both constructors end in addSlots, so
 * these slots are added only after the base constructor has run. The companion's showTooltip is a
 * separate tooltip hook. When the player hovers a DNA helix while the open menu holds a plasmid at
 * the plasmid slot's index, it adds one gray line saying how the helix gene relates to the
 * plasmid.
 */
package melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.block.block_entity.PlasmidInfuserBlockEntity
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.ChatFormatting
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack
import net.minecraftforge.event.entity.player.ItemTooltipEvent

class PlasmidInfuserMenu : CraftingMachineMenu {
    companion object {
        fun showTooltip(event: ItemTooltipEvent) {
            val hoverStack = event.itemStack ?: return
            // Only the DNA helix item gets the extra line, and every other item leaves the tooltip
            // unchanged.
            if (hoverStack.m_41720_() != ModItems.DNA_HELIX.get()) return
            val hoveredGeneHolder = DnaHelixItem.getGeneHolder(hoverStack) ?: return

            val entity = event.entity ?: return
            val containerMenu = entity.f_36096_ ?: return
            val slots = containerMenu.f_38839_ ?: return
            // Menu slot index of the plasmid slot
            val plasmidSlotId = CraftingMachineMenu.PLAYER_SLOTS + PlasmidInfuserBlockEntity.PLASMID_SLOT
            // getOrNull keeps menus with fewer slots from throwing. The index has to move if the
            // plasmid slot's position in addSlots changes.
            val plasmidSlot: Slot = (slots.getOrNull(plasmidSlotId) ?: return)
            val plasmidStack = plasmidSlot.m_7993_() ?: return
            // No line is added when PlasmidItem.getGene gives null for the stack in that slot.
            val outputGene = PlasmidItem.getGene(plasmidStack) ?: return

            // The basic-gene test runs first, so a basic helix gets the basic_gene line even if
            // the plasmid also holds the basic gene. Otherwise a helix whose gene equals the
            // plasmid's gets matching_gene, and any other helix gets different_gene.
            val component =
                if (Gene.isGene(hoveredGeneHolder, ModGenes.BASIC)) {
                    ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.plasmid_infuser.basic_gene")
                } else if (Gene.isGene(hoveredGeneHolder, outputGene)) {
                    ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.plasmid_infuser.matching_gene")
                } else {
                    ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.plasmid_infuser.different_gene")
                }
            val tooltipLine = component.m_130940_(ChatFormatting.GRAY)
            // The line is inserted at index 2 of the tooltip list, so the first two lines stay on
            // top and later ones shift down by one.
            event.toolTip.add(2, tooltipLine)
        }
    }

    constructor (containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) : super(
        ModMenuTypes.PLASMID_INFUSER.get(),
        containerId,
        playerInventory,
        machineContainer,
        craftingContainerData
    ) {
        addSlots()
    }

    /**
     * Builds the menu over a new three-slot SimpleContainer and blank crafting data of
     * CRAFTING_CONTAINER_DATA_SIZE entries, with one container slot for each machine slot in
     * addSlots.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        SimpleContainer(3),
        SimpleContainerData(CraftingContainerData.CRAFTING_CONTAINER_DATA_SIZE)
    )

    /**
     * Used by the helix slot: only a DNA helix that DnaHelixItem reports as having a gene passes,
     * so helices without a gene are refused.
     */
    override fun inputFilter(inputStack: ItemStack): Boolean {
        return inputStack.m_150930_(ModItems.DNA_HELIX.get()) && DnaHelixItem.hasGene(inputStack)
    }

    override fun addSlots() {
        // Container indices 0, 1 and 2 line up with the ghost slots in PlasmidInfuserScreen. The
        // plasmid slot accepts any plasmid stack, with no gene check.
        val helixSlot = FilteredSlot(machineContainer, 0, 63, 42, ::inputFilter)
        val plasmidSlot = FilteredSlot(machineContainer, 1, 110, 42) { it.m_150930_(ModItems.PLASMID.get()) }
        val overclockSlot = FilteredSlot(machineContainer, 2, 26, 54) { it.m_150930_(ModItems.OVERCLOCKER.get()) }

        m_38897_(helixSlot)
        m_38897_(plasmidSlot)
        m_38897_(overclockSlot)
    }

}
