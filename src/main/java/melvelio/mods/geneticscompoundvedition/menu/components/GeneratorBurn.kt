/*
 * Draws a 14 by 14 flame gauge from a texture, showing only its bottom rows in proportion to what
 * percentDone leaves. Both suppliers are read on each call of m_87963_, so the widget keeps no
 * burn state of its own and shows whatever the caller reports at that moment.
 */
package melvelio.mods.geneticscompoundvedition.menu.components

import java.util.function.BooleanSupplier
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

class GeneratorBurn(
    x: Int, y: Int,
    val shouldRender: BooleanSupplier,
    val percentDone: Supplier<Float>
): AbstractWidget(x, y, WIDTH, HEIGHT, Component.m_237119_()) {
    override fun m_87963_(pGuiGraphics: GuiGraphics, pMouseX: Int, pMouseY: Int, pPartialTick: Float) {
        // While shouldRender is false, nothing is drawn and percentDone is not read.
        if (!shouldRender.asBoolean) return
        val totalHeight = HEIGHT
        // Only the lower part of the flame is drawn; it shrinks as percentDone grows
        val amountToRender = totalHeight - (totalHeight * percentDone.get()).toInt()
        // The destination y and the texture v offset both move down by HEIGHT - amountToRender, so
        // each drawn row matches the same row of the texture.
        pGuiGraphics.m_280163_(
            TEXTURE,
            m_252754_(),
            m_252907_() + HEIGHT - amountToRender,
            0f, (HEIGHT - amountToRender).toFloat(),
            WIDTH, amountToRender,
            TEXTURE_SIZE, TEXTURE_SIZE
            )
    }

    override fun m_168797_(pNarrationElementOutput: NarrationElementOutput) {
        m_168802_(pNarrationElementOutput)
    }

    companion object {
        val TEXTURE: ResourceLocation = OtherUtil.modResource("textures/gui/sprites/burn.png")
        const val TEXTURE_SIZE = 16
        const val X = 52
        const val Y = 59
        const val WIDTH = 14
        const val HEIGHT = 14
    }
}
