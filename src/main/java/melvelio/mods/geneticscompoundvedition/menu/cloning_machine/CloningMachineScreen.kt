/*
 * Shows the cloning machine with its background and with ghost items that hint at what its empty
 * slots take.
 */
package melvelio.mods.geneticscompoundvedition.menu.cloning_machine

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

class CloningMachineScreen(menu: CloningMachineMenu, playerInventory: Inventory, title: Component) : MachineScreen<CloningMachineMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.CLONING_MACHINE

    /**
     * The input ghost is a cell and slot 2 shows an overclocker; the output slot takes nothing, so
     * it gets no ghost.
     */
    override fun ghostSlots(): List<GhostSlot> = listOf(
        GhostSlot(machineSlotIndex(0), ItemStack(ModItems.CELL.get())),
        GhostSlot(machineSlotIndex(2), ItemStack(ModItems.OVERCLOCKER.get()))
    )
}
