package melvelio.mods.geneticscompoundvedition.menu.shared

import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Base class for menus that need to add the player inventory.
 */
open class MenuWithInventory(
	menuType: MenuType<*>,
	id: Int,
	protected val playerInventory: Inventory,
) : AbstractContainerMenu(menuType, id) {
	/**
	 * Default grid origin, which subclasses may override.
	 */
	protected open val inventoryX: Int = 8
	protected open val inventoryY: Int = 84

	/**
	 * Adds the player inventory and hotbar slots.
	 */
	protected fun addPlayerInventorySlots(y: Int = inventoryY) {
		// Main inventory
		for (row in 0 until 3) {
			for (col in 0 until 9) {
				// The index col + row * 9 + 9 gives 9 for the first cell and 35 for row 2, col 8,
				// on an 18 px grid.
				this.m_38897_(Slot(playerInventory, col + row * 9 + 9, inventoryX + col * 18, y + row * 18))
			}
		}

		// Hotbar
		for (col in 0 until 9) {
			// Hotbar indices 0 to 8 sit at y + 58, 4 px below the third row's bottom edge at y +
			// 54.
			this.m_38897_(Slot(playerInventory, col, inventoryX + col * 18, y + 58))
		}
	}

	override fun m_6875_(pPlayer: Player): Boolean = true

	/**
	 * Returns the same constant for every index and player.
	 */
	override fun m_7648_(pPlayer: Player, pIndex: Int): ItemStack = ItemStack.f_41583_
}
