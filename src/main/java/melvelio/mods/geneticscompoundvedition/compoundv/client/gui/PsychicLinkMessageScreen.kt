/*
 * Reads one line of text from the player and sends it as a CPsychicLinkChoicePacket whose value
 * starts with "MSG:". The Send button and the Enter keys both go through sendMessage. The edit box
 * is created in m_7856_ and read only in sendMessage.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CPsychicLinkChoicePacket

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Simple text input screen for Psychic Link messaging.
 */
class PsychicLinkMessageScreen : Screen(Component.m_237113_("Message Partner")) {

    /**
     * Assigned in m_7856_, which runs before any button or key can reach sendMessage.
     */
    private lateinit var editBox: EditBox

    override fun m_7856_() {
        super.m_7856_()
        val centerX = this.f_96543_ / 2
        val centerY = this.f_96544_ / 2

        editBox = EditBox(f_96547_, centerX - 100, centerY - 10, 200, 20, Component.m_237113_(""))
        editBox.m_94199_(200)
        editBox.m_93692_(true)
        m_142416_(editBox)

        m_142416_(
            Button.m_253074_(Component.m_237113_("Send")) { sendMessage() }
                .m_252987_(centerX - 55, centerY + 15, 50, 20)
                .m_253136_()
        )

        m_142416_(
            Button.m_253074_(Component.m_237113_("Cancel")) {
                Minecraft.m_91087_().m_91152_(null)
            }.m_252987_(centerX + 5, centerY + 15, 50, 20).m_253136_()
        )
    }

    private fun sendMessage() {
        // Whitespace is trimmed first, so "  hi " is sent as "MSG:hi". Blank input sends nothing
        // but still passes null to m_91152_.
        val text = editBox.m_94155_().trim()
        if (text.isNotEmpty()) {
            // Uses the same packet type as the HUB and PROJECT choices from PsychicLinkMenuScreen.
            // The "MSG:" prefix is the only thing that separates it from those fixed values.
            CPsychicLinkChoicePacket("MSG:$text").messageServer()
        }
        Minecraft.m_91087_().m_91152_(null)
    }

    override fun m_7933_(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return when (keyCode) {
            // Both Enter keys are consumed here and return true. Every other key goes to super.
            257, 335 -> { // Enter / KP Enter
                sendMessage()
                true
            }
            else -> super.m_7933_(keyCode, scanCode, modifiers)
        }
    }

    override fun m_88315_(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        m_280273_(poseStack)
        super.m_88315_(poseStack, mouseX, mouseY, partialTick)
        poseStack.m_280137_(f_96547_, "Message your Partner", f_96543_ / 2, f_96544_ / 2 - 30, 0xFFD700)
    }

    override fun m_7043_(): Boolean = false
}
