package melvelio.mods.geneticscompoundvedition.menu.components

import java.util.function.BooleanSupplier
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

/**
 * A thermometer, lit while isActive holds and drawn while shouldRender holds; its message (and
 * its tooltip) names the temperature. A click is handed to onClick with the mouse button, which
 * may change isLowTemperature.
 */
class TemperatureIndicator(
    x: Int,
    y: Int,
    private val font: Font,
    private val isActive: BooleanSupplier,
    var isLowTemperature: Boolean,
    private val shouldRender: BooleanSupplier,
    private val onClick: (TemperatureIndicator, Int) -> Unit,
) : AbstractWidget(x, y, ScreenTextures.Sprites.TEMPERATURE.width, ScreenTextures.Sprites.TEMPERATURE.height, Component.empty()) {

    override fun m_87963_(pGuiGraphics: GuiGraphics, pMouseX: Int, pMouseY: Int, pPartialTick: Float) {
        if (!shouldRender.asBoolean) return
        val sprite = if (isLowTemperature) ScreenTextures.Sprites.TEMPERATURE_LOW else ScreenTextures.Sprites.TEMPERATURE
        // The sheet holds the unlit thermometer on the left and the lit one on the right.
        val u = if (isActive.asBoolean) sprite.width.toFloat() else 0f
        pGuiGraphics.blit(sprite.texture, x, y, u, 0f, width, height, sprite.width * 2, sprite.height)
        message = ModLanguageProvider.toComponent(if (isLowTemperature) "tooltip.geneticscompoundvedition.temperature.low" else "tooltip.geneticscompoundvedition.temperature.normal")
        if (isMouseOver(pMouseX.toDouble(), pMouseY.toDouble())) pGuiGraphics.renderTooltip(font, message, pMouseX, pMouseY)
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (!visible || !shouldRender.asBoolean || !isMouseOver(mouseX, mouseY)) return false
        onClick(this, button)
        return true
    }

    override fun m_168797_(pNarrationElementOutput: NarrationElementOutput) {
        m_168802_(pNarrationElementOutput)
    }
}
