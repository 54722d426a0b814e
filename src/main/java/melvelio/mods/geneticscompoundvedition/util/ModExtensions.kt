/*
 * Gives ItemStack a positive isNotEmpty check, the negation of isEmpty.
 */
package melvelio.mods.geneticscompoundvedition.util

import net.minecraft.world.item.ItemStack

object ModExtensions {
    val ItemStack.isNotEmpty: Boolean get() = !isEmpty
}
