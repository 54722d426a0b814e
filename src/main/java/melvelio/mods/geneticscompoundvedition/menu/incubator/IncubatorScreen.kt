/*
 * Client screen for incubator menus, generic over IncubatorMenu so that subclass menus can reuse
 * it. It sets the background and a downward progress arrow at 97, 17, and adds a
 * TemperatureIndicator widget. Clicking the widget sends the menu's container id and
 * TOGGLE_TEMPERATURE_BUTTON_ID to the server, and each frame copies the menu's flag back into the
 * widget.
 */
package melvelio.mods.geneticscompoundvedition.menu.incubator

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.components.ProgressArrow
import melvelio.mods.geneticscompoundvedition.menu.components.TemperatureIndicator
import melvelio.mods.geneticscompoundvedition.menu.shared.GhostSlot
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.ClientClickedMenuButtonPacket
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

/** Clicking the temperature indicator switches between normal and low temperature. */
open class IncubatorScreen<T : IncubatorMenu>(menu: T, playerInventory: Inventory, title: Component) : MachineScreen<T>(menu, playerInventory, title) {
    override val background: ScreenBackground get() = ScreenTextures.Backgrounds.INCUBATOR
    override val arrowDirection = ProgressArrow.ArrowDirection.DOWN
    override val arrowPosLeft = 97
    override val arrowPosTop = 17

    /**
     * Set only in baseInit; reading it before baseInit has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var temperature: TemperatureIndicator

    override fun baseInit() {
        super.baseInit()
        // Placed 61 and 17 past f_97735_ and f_97736_. It is given a lambda that is true while
        // currentEnergy is nonzero, the flag's value at init, and a lambda that always returns
        // true.
        temperature = addRenderableWidget(TemperatureIndicator(f_97735_ + 61, f_97736_ + 17, font, { menu.currentEnergy != 0 }, menu.isLowTemp, { true }) { _, _ ->
            ModPacketHandler.sendToServer(ClientClickedMenuButtonPacket(menu.containerId, IncubatorMenu.TOGGLE_TEMPERATURE_BUTTON_ID))
        })
    }

    // The machine's flag reaches the menu's data after init and changes on the server: read it each frame.
    override fun m_7286_(guiGraphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        temperature.isLowTemperature = menu.isLowTemp
        super.m_7286_(guiGraphics, partialTick, mouseX, mouseY)
    }

    /**
     * Only the fifth machine slot the menu adds, the overclock slot that its FilteredSlot
     * restricts to overclockers.
     */
    override fun ghostSlots(): List<GhostSlot> = listOf(GhostSlot(machineSlotIndex(4), ItemStack(ModItems.OVERCLOCKER.get())))
}
