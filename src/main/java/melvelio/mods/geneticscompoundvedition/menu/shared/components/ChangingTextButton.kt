/*
 * A Button whose label comes from a supplier: the constructor calls get() once for the starting
 * label, and each call to the overridden m_87963_ fetches a fresh value and hands it to m_93666_
 * before the base drawing runs, so the text follows whatever state the supplier reads.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared.components

import java.util.function.Supplier

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.network.chat.Component

class ChangingTextButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val messageGetter: Supplier<Component>,
    onPress: OnPress,
) : Button(x, y, width, height, messageGetter.get(), onPress, f_252438_) {
    override fun m_87963_(pGuiGraphics: GuiGraphics, pMouseX: Int, pMouseY: Int, pPartialTick: Float) {
        // Refresh the label from the supplier every frame
        m_93666_(messageGetter.get())
        super.m_87963_(pGuiGraphics, pMouseX, pMouseY, pPartialTick)
    }
}
