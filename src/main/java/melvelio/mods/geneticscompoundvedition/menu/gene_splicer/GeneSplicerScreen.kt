/*
 * Client screen for the gene splicer menu. It takes its layout from MachineScreen and supplies
 * only a background and four GhostSlot entries, which tie machine slots 0 to 3 to sample stacks of
 * syringe, syringe, overclocker and DNA helix.
 */
package melvelio.mods.geneticscompoundvedition.menu.gene_splicer

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

class GeneSplicerScreen(menu: GeneSplicerMenu, playerInventory: Inventory, title: Component) : MachineScreen<GeneSplicerMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.GENE_SPLICER

    /**
     * Indices are machine-container positions converted through machineSlotIndex, and each call
     * builds new ItemStacks from the registry objects.
     */
    override fun ghostSlots(): List<GhostSlot> = listOf(
        GhostSlot(machineSlotIndex(0), ItemStack(ModItems.SYRINGE.get())),
        GhostSlot(machineSlotIndex(1), ItemStack(ModItems.SYRINGE.get())),
        GhostSlot(machineSlotIndex(2), ItemStack(ModItems.OVERCLOCKER.get())),
        GhostSlot(machineSlotIndex(3), ItemStack(ModItems.DNA_HELIX.get()))
    )
}
