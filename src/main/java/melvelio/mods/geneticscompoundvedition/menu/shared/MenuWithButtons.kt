package melvelio.mods.geneticscompoundvedition.menu.shared

/**
 * Menus for machines that need to handle button presses.
 */
interface MenuWithButtons {
	/**
	 * Handles a button press. Usually triggered by a packet.
	 *
	 * @param buttonId The ID of the button that was pressed.
	 */
	fun handleButtonPressed(buttonId: Int)
}
