/*
 * Presents the choices for a Psychic Link partner as a column of buttons. Hub and Astral
 * Projection each send a CPsychicLinkChoicePacket with a fixed string. Message Partner sends
 * nothing itself and switches to PsychicLinkMessageScreen. The projection button exists only when
 * canProject is true, and the buttons below it move up to close the gap.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CPsychicLinkChoicePacket

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Menu for Psychic Link partner: Hub, Project (if allowed), Message.
 */
class PsychicLinkMenuScreen(
    private val canProject: Boolean
) : Screen(Component.m_237113_("Psychic Link")) {

    override fun m_7856_() {
        super.m_7856_()
        val centerX = this.f_96543_ / 2
        val centerY = this.f_96544_ / 2

        m_142416_(
            Button.m_253074_(Component.m_237113_("Psychic Hub")) {
                CPsychicLinkChoicePacket("HUB").messageServer()
                Minecraft.m_91087_().m_91152_(null)
            }.m_252987_(centerX - 60, centerY - 25, 120, 20).m_253136_()
        )

        if (canProject) {
            m_142416_(
                Button.m_253074_(Component.m_237113_("Astral Projection")) {
                    CPsychicLinkChoicePacket("PROJECT").messageServer()
                    Minecraft.m_91087_().m_91152_(null)
                }.m_252987_(centerX - 60, centerY, 120, 20).m_253136_()
            )
        }

        // With projection the buttons sit at centerY - 25, centerY and centerY + 25. Without it,
        // Message takes the projection slot at centerY.
        val msgY = centerY + if (canProject) 25 else 0
        m_142416_(
            Button.m_253074_(Component.m_237113_("Message Partner")) {
                // Passes a new PsychicLinkMessageScreen to m_91152_ instead of null, so the player
                // goes straight on to typing.
                Minecraft.m_91087_().m_91152_(PsychicLinkMessageScreen())
            }.m_252987_(centerX - 60, msgY, 120, 20).m_253136_()
        )

        // Cancel sits 27 below the Message button in both layouts. For centerY 120 that is 172
        // with projection and 147 without.
        val cancelY = centerY + if (canProject) 52 else 27
        m_142416_(
            Button.m_253074_(Component.m_237113_("Cancel")) {
                Minecraft.m_91087_().m_91152_(null)
            }.m_252987_(centerX - 30, cancelY, 60, 18).m_253136_()
        )
    }

    override fun m_88315_(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        this.m_280273_(poseStack)
        super.m_88315_(poseStack, mouseX, mouseY, partialTick)
        // The title is drawn 19 pixels above the top of the Hub button, which starts at centerY -
        // 25.
        poseStack.m_280137_(f_96547_, "Psychic Link", f_96543_ / 2, f_96544_ / 2 - 44, 0xFFD700)
    }

    override fun m_7043_(): Boolean = false
}
