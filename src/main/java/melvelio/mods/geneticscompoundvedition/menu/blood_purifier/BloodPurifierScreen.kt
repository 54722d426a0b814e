/*
 * Shows the blood purifier with its background and with ghost items that hint at what the empty
 * slots take.
 */
package melvelio.mods.geneticscompoundvedition.menu.blood_purifier

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

class BloodPurifierScreen(menu: BloodPurifierMenu, playerInventory: Inventory, title: Component) : MachineScreen<BloodPurifierMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.BLOOD_PURIFIER

    /**
     * Ghosts mark only the input (a syringe) and the overclock slot; the output slot takes
     * nothing, so it gets no ghost.
     */
    override fun ghostSlots(): List<GhostSlot> = listOf(
        GhostSlot(machineSlotIndex(0), ItemStack(ModItems.SYRINGE.get())),
        GhostSlot(machineSlotIndex(2), ItemStack(ModItems.OVERCLOCKER.get()))
    )
}
