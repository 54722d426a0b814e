/*
 * Defines the plasmid injector's menu, built like the infuser's: CraftingMachineMenu plus three
 * filtered slots, added by addSlots at the end of the constructors. The slots hold a plasmid or
 * anti-plasmid, a syringe, and an overclocker. The companion's showTooltip marks contaminated
 * syringes in red, and the syringe slot's filter refuses those same syringes, so both rest on
 * SyringeItem.isContaminated.
 */
package melvelio.mods.geneticscompoundvedition.menu.plasmid_injector

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.datagen.tag.ModItemTagsProvider
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.ChatFormatting
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraftforge.event.entity.player.ItemTooltipEvent

class PlasmidInjectorMenu : CraftingMachineMenu {
    companion object {
        fun showTooltip(event: ItemTooltipEvent) {
            val hoverStack = event.itemStack ?: return
            // Only the exact ModItems.SYRINGE item is checked here, while the syringe slot accepts
            // anything tagged SYRINGES, so other tagged items get no warning line.
            if (hoverStack.m_41720_() != ModItems.SYRINGE.get()) return
            if (SyringeItem.isContaminated(hoverStack))
                // The warning is inserted at index 2 of the tooltip, pushing later lines down.
                event.toolTip.add(
                    2,
                    ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.plasmid_injector.contaminated")
                        .m_130940_(ChatFormatting.RED)
                )
        }
    }

    constructor (containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) : super(
        ModMenuTypes.PLASMID_INJECTOR.get(),
        containerId,
        playerInventory,
        machineContainer,
        craftingContainerData
    ) {
        addSlots()
    }

    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        SimpleContainer(3),
        SimpleContainerData(CraftingContainerData.CRAFTING_CONTAINER_DATA_SIZE)
    )

    /**
     * Plasmids pass only when PlasmidItem.isComplete says so, and anti-plasmids only when they
     * hold a gene. Any other item is refused.
     */
    override fun inputFilter(inputStack: ItemStack): Boolean {
        if (inputStack.m_150930_(ModItems.PLASMID.get())) {
            return PlasmidItem.isComplete(inputStack)
        } else if (inputStack.m_150930_(ModItems.ANTI_PLASMID.get())) {
            return PlasmidItem.getGene(inputStack) != null
        }
        return false
    }

    private fun syringeFilter(syringeStack: ItemStack): Boolean {
        // Requires both the SYRINGES item tag and no contamination, so a contaminated syringe
        // can't be placed in the slot.
        return syringeStack.m_204117_(ModItemTagsProvider.SYRINGES) && !SyringeItem.isContaminated(syringeStack)
    }

    override fun addSlots() {
        // Container indices 0 to 2 line up with the ghost slots in PlasmidInjectorScreen.
        val plasmidSlot = FilteredSlot(machineContainer, 0, 63, 42, ::inputFilter)
        val syringeSlot = FilteredSlot(machineContainer, 1, 110, 42, ::syringeFilter)
        val overclockSlot = FilteredSlot(machineContainer, 2, 26, 54) {
            it.m_150930_(ModItems.OVERCLOCKER.get())
        }

        m_38897_(plasmidSlot)
        m_38897_(syringeSlot)
        m_38897_(overclockSlot)
    }

}
