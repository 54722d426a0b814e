/*
 * Extends the incubator menu with a chorus fruit slot. It also offers a tooltip hook that, while
 * this menu is open, shows on DNA helices that have a gene the chance that the current chorus
 * count gives.
 */
package melvelio.mods.geneticscompoundvedition.menu.advanced_incubator

import melvelio.mods.geneticscompoundvedition.block.block_entity.AdvancedIncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.IncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.incubator.IncubatorMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.ChatFormatting
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.Items
import net.minecraftforge.event.entity.player.ItemTooltipEvent

/** The incubator's slots plus the chorus fruit that raise the gene chance (container slot 5). */
class AdvancedIncubatorMenu(containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) :
    IncubatorMenu(ModMenuTypes.ADVANCED_INCUBATOR.get(), containerId, playerInventory, machineContainer, craftingContainerData) {
    /**
     * Supplies a fresh container just large enough to reach the chorus slot index, and zeroed data
     * of the incubator's size, in place of a machine's own.
     */
    constructor(containerId: Int, playerInventory: Inventory) :
        this(containerId, playerInventory, SimpleContainer(AdvancedIncubatorBlockEntity.CHORUS_SLOT_INDEX + 1), SimpleContainerData(IncubatorBlockEntity.CONTAINER_DATA_SIZE))

    override fun addSlots() {
        // The incubator's slots go in first, so the chorus slot is added after them.
        super.addSlots()
        addSlot(FilteredSlot(machineContainer, AdvancedIncubatorBlockEntity.CHORUS_SLOT_INDEX, 134, 17) { it.`is`(Items.CHORUS_FRUIT) })
    }

    companion object {
        /** A decrypted DNA helix shows the chance a GMO cell made from it keeps its gene. */
        fun showChanceTooltip(event: ItemTooltipEvent) {
            val stack = event.itemStack
            if (!stack.`is`(ModItems.DNA_HELIX.get()) || !DnaHelixItem.hasGene(stack)) return
            // No tooltip line is added unless the player has this menu open; a null entity also
            // ends here.
            val menu = event.entity?.containerMenu as? AdvancedIncubatorMenu ?: return
            // Reads the chorus count from the menu slot at PLAYER_SLOTS plus the chorus container
            // index; a missing slot or an empty stack counts as 0.
            val chorus = menu.slots.getOrNull(CraftingMachineMenu.PLAYER_SLOTS + AdvancedIncubatorBlockEntity.CHORUS_SLOT_INDEX)?.item?.count ?: 0
            // Rounds the chance to a whole percentage; for example, a chance of 0.375 becomes 37.5
            // and then 38.
            val percent = Math.round(AdvancedIncubatorBlockEntity.geneChance(chorus) * 100)
            event.toolTip.add(ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.advanced_incubator.chance", percent).withStyle(ChatFormatting.GRAY))
        }
    }
}
