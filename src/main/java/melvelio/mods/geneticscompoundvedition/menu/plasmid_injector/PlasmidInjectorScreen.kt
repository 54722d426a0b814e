/*
 * Draws the plasmid injector menu through the shared MachineScreen, giving its background and the
 * placeholder items shown in empty machine slots.
 */
package melvelio.mods.geneticscompoundvedition.menu.plasmid_injector

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

class PlasmidInjectorScreen(
    menu: PlasmidInjectorMenu,
    playerInventory: Inventory,
    title: Component
) : MachineScreen<PlasmidInjectorMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.PLASMID_INJECTOR
    /**
     * Order matches the menu: plasmid hint at machine slot 0, syringe at 1 and overclocker at 2.
     * The syringe hint shows the plain syringe item, though the slot takes any item tagged
     * SYRINGES.
     */
    override fun ghostSlots(): List<GhostSlot> {
        return listOf(
            GhostSlot(machineSlotIndex(0), ItemStack(ModItems.PLASMID.get())),
            GhostSlot(machineSlotIndex(1), ItemStack(ModItems.SYRINGE.get())),
            GhostSlot(machineSlotIndex(2), ItemStack(ModItems.OVERCLOCKER.get()))
        )
    }
}
