/*
 * Reuses the incubator screen for the advanced menu, swapping in its own background and adding one
 * chorus fruit ghost.
 */
package melvelio.mods.geneticscompoundvedition.menu.advanced_incubator

import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.incubator.IncubatorScreen
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class AdvancedIncubatorScreen(menu: AdvancedIncubatorMenu, playerInventory: Inventory, title: Component) :
    IncubatorScreen<AdvancedIncubatorMenu>(menu, playerInventory, title) {
    /**
     * Given as a getter, so the value is looked up on each read.
     */
    override val background: ScreenBackground get() = ScreenTextures.Backgrounds.ADVANCED_INCUBATOR

    /**
     * The chorus fruit ghost is appended to the incubator's ghosts at machine slot 5, the menu's
     * chorus slot.
     */
    override fun ghostSlots(): List<GhostSlot> = super.ghostSlots() + GhostSlot(machineSlotIndex(5), ItemStack(Items.CHORUS_FRUIT))
}
