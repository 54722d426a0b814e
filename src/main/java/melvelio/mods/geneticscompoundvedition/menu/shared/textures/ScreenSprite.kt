/*
 * Holds a texture location with a width and height; it has no drawing logic of its own.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared.textures

import net.minecraft.resources.ResourceLocation

class ScreenSprite(val texture: ResourceLocation, val width: Int, val height: Int)
