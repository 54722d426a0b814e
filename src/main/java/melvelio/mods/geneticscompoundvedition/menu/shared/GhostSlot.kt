/*
 * Pairs a menu slot index with an item and an optional tooltip override.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared

import net.minecraft.world.item.ItemStack

data class GhostSlot(
	val slotIndex: Int,
	val itemStack: ItemStack,
	val tooltip: net.minecraft.network.chat.Component? = null,
)
