/*
 * Pairs a texture with the size of the region to draw and the size of the whole texture sheet,
 * which defaults to 256 by 256, and draws that region at a given screen position, starting from
 * the sheet's origin 0,0.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared.textures

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation

class ScreenBackground(val texture: ResourceLocation, val width: Int, val height: Int, val textureWidth: Int = 256, val textureHeight: Int = 256) {
    fun render(guiGraphics: GuiGraphics, x:Int, y:Int) {
        guiGraphics.m_280163_(texture, x, y, 0f, 0f, width, height, textureWidth, textureHeight)
    }
}
