/*
 * Sets up the coal generator's menu with a single fuel slot and offers a tooltip hook that states
 * a fuel's energy. Both the slot and the hook go by CoalGeneratorBlockEntity.burnTime.
 */
package melvelio.mods.geneticscompoundvedition.menu.coal_generator

import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.block.block_entity.CoalGeneratorBlockEntity
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.components.FilteredSlot
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.ChatFormatting
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraftforge.event.entity.player.ItemTooltipEvent

/** One fuel slot; the progress values hold the burn time left of the fuel being burnt. */
class CoalGeneratorMenu(containerId: Int, playerInventory: Inventory, machineContainer: Container, craftingContainerData: ContainerData) :
    CraftingMachineMenu(ModMenuTypes.COAL_GENERATOR.get(), containerId, playerInventory, machineContainer, craftingContainerData) {
    /**
     * Supplies a fresh one-slot container for the fuel and zeroed data of the crafting size in
     * place of a machine's own.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(containerId, playerInventory, SimpleContainer(1), SimpleContainerData(CraftingContainerData.CRAFTING_CONTAINER_DATA_SIZE))

    init {
        // Runs after the base init, so the fuel slot is menu slot 36.
        addSlots()
    }

    /**
     * Anything with a positive burn time counts as fuel; items that burn for 0 ticks are refused.
     */
    override fun inputFilter(inputStack: ItemStack): Boolean = CoalGeneratorBlockEntity.burnTime(inputStack) > 0

    override fun addSlots() {
        addSlot(FilteredSlot(machineContainer, CoalGeneratorBlockEntity.FUEL_SLOT, 52, 40, ::inputFilter))
    }

    companion object {
        /** While the generator is open, a fuel's tooltip tells how much energy one item gives. */
        fun showFuelTooltip(event: ItemTooltipEvent) {
            val burnTime = CoalGeneratorBlockEntity.burnTime(event.itemStack)
            // Stacks that burn for 0 ticks or fewer get no tooltip line.
            if (burnTime <= 0) return
            // The energy stated is the burn time times ENERGY_PER_TICK; for example, 1600 ticks
            // give 1600 times that rate.
            event.toolTip.add(
                ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.coal_generator.fuel", burnTime * CoalGeneratorBlockEntity.ENERGY_PER_TICK)
                    .withStyle(ChatFormatting.GOLD)
            )
        }
    }
}
