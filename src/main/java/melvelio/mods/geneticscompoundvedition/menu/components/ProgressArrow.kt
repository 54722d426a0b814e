/*
 * Draws a cropped share of an arrow sprite each frame from a progress supplier, and keeps its
 * message in step with that share.
 */
package melvelio.mods.geneticscompoundvedition.menu.components

import java.util.function.Supplier
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

/** An arrow that fills in its direction as the progress (0 to 1) grows; its message is the percentage. */
class ProgressArrow(x: Int, y: Int, val direction: ArrowDirection, val progress: Supplier<Float>) :
    AbstractWidget(x, y, direction.sprite.width, direction.sprite.height, Component.empty()) {

    enum class ArrowDirection {
        RIGHT, DOWN;

        /**
         * RIGHT uses the 24 by 17 sprite and DOWN uses the 17 by 24 one.
         */
        val sprite get() = if (this == RIGHT) ScreenTextures.Sprites.ARROW_RIGHT else ScreenTextures.Sprites.ARROW_DOWN
    }

    override fun m_87963_(pGuiGraphics: GuiGraphics, pMouseX: Int, pMouseY: Int, pPartialTick: Float) {
        val sprite = direction.sprite
        val done = progress.get().coerceIn(0f, 1f)
        // toInt truncates, so a progress of 0.999 shows as 99%.
        message = Component.literal("${(done * 100).toInt()}%")
        // Only the axis of the arrow's direction is cut: a RIGHT arrow at 0.5 draws 12 of its 24
        // pixels across, at full height.
        val width = if (direction == ArrowDirection.RIGHT) (sprite.width * done).toInt() else sprite.width
        val height = if (direction == ArrowDirection.DOWN) (sprite.height * done).toInt() else sprite.height
        // The blit is skipped when the cut size is 0, for example a RIGHT arrow that is less than
        // 1/24 done.
        if (width > 0 && height > 0) pGuiGraphics.blit(sprite.texture, x, y, 0f, 0f, width, height, sprite.width, sprite.height)
    }

    override fun m_168797_(pNarrationElementOutput: NarrationElementOutput) {
        m_168802_(pNarrationElementOutput)
    }
}
