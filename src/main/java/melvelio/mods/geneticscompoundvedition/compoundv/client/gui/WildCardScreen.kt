/*
 * Lists wild card power choices as a centred column of buttons and reports the pick to the server
 * with WildCardSelectPacket. Each option button sends its power id and closes the screen. Cancel
 * and onClose send a null id instead, so leaving without a pick still sends a reply.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.WildCardSelectPacket
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

class WildCardScreen(private val options: List<ResourceLocation>) : Screen(Component.literal("Wild Card")) {

    override fun init() {
        super.init()

        val buttonW = 160
        val buttonH = 20
        val spacing = 24
        val totalH  = options.size * spacing
        // Centres the column vertically; 3 options on a 240-high screen give totalH 72 and startY
        // 120 - 36 = 84.
        val startY  = height / 2 - totalH / 2

        options.forEachIndexed { i, id ->
            val power = PowerRegistry.getPowerByID(id)
            // Falls back to the id's path when the registry has no power for it or that power has
            // no display name.
            val name  = power?.displayName?.string ?: id.path
            addRenderableWidget(
                Button.builder(Component.literal(name)) {
                    WildCardSelectPacket(id).messageServer()
                    Minecraft.getInstance().setScreen(null)
                }.bounds(width / 2 - buttonW / 2, startY + i * spacing, buttonW, buttonH).build()
            )
        }

        // Cancel sits 10 pixels below the last option slot.
        addRenderableWidget(
            Button.builder(Component.literal("Cancel")) {
                WildCardSelectPacket(null).messageServer()
                Minecraft.getInstance().setScreen(null)
            }.bounds(width / 2 - 40, startY + totalH + 10, 80, buttonH).build()
        )
    }

    override fun render(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(poseStack)
        super.render(poseStack, mouseX, mouseY, partialTick)
        poseStack.drawCenteredString(font, title, width / 2, height / 2 - 80, 0xFFFFFF)
    }

    // Esc answers the pending choice as Cancel does.
    override fun onClose() {
        WildCardSelectPacket(null).messageServer()
        super.onClose()
    }

    override fun isPauseScreen() = false
}
