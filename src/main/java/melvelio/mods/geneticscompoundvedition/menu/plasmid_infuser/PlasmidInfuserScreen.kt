/*
 * Draws the plasmid infuser menu through the shared MachineScreen, supplying its background
 * texture and the placeholder items shown in empty machine slots.
 */
package melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

class PlasmidInfuserScreen(
    menu: PlasmidInfuserMenu,
    playerInventory: Inventory,
    title: Component
) : MachineScreen<PlasmidInfuserMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.PLASMID_INFUSER
    /**
     * Ghost items follow the menu's slot order: DNA helix at machine slot 0, plasmid at 1 and
     * overclocker at 2. Reordering either side puts the hints over the wrong slots.
     */
    override fun ghostSlots(): List<GhostSlot> {
        return listOf(
            GhostSlot(machineSlotIndex(0), ItemStack(ModItems.DNA_HELIX.get())),
            GhostSlot(machineSlotIndex(1), ItemStack(ModItems.PLASMID.get())),
            GhostSlot(machineSlotIndex(2), ItemStack(ModItems.OVERCLOCKER.get()))
        )
    }
}
