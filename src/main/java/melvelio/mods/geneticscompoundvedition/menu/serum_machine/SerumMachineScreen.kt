/*
 * Draws the serum machine screen and picks the modulator or synthetizer background and controls
 * from the text of f_96539_, not from the menu's flag. baseInit adds a temperature indicator for
 * both variants. For the modulator it also adds a button whose label follows f_97732_.isMinorMode
 * and whose click sends a ClientClickedMenuButtonPacket carrying CYCLE_MODE_BUTTON_ID.
 */
package melvelio.mods.geneticscompoundvedition.menu.serum_machine

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.components.ProgressArrow
import melvelio.mods.geneticscompoundvedition.menu.components.TemperatureIndicator
import melvelio.mods.geneticscompoundvedition.menu.shared.components.ChangingTextButton
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.ClientClickedMenuButtonPacket

import net.minecraft.client.gui.components.Button
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.world.entity.player.Inventory

class SerumMachineScreen(
	menu: SerumMachineMenu,
	playerInventory: Inventory,
	title: net.minecraft.network.chat.Component,
) : MachineScreen<SerumMachineMenu>(menu, playerInventory, title) {
	override val background get() = if (isModulatorTitle()) ScreenTextures.Backgrounds.SERUM_MODULATOR else ScreenTextures.Backgrounds.SERUM_SYNTHETIZER
	override val energyPosLeft: Int = 20
	override val energyPosTop: Int = 18
	override val arrowDirection = ProgressArrow.ArrowDirection.DOWN
	override val arrowPosLeft = 103
	override val arrowPosTop = 50

	private lateinit var temperatureIndicator: TemperatureIndicator
	private var changeModeButton: Button? = null

	/**
	 * Translatable content is matched on its key suffix. Otherwise the lowercased text is
	 * searched, so "Serum Modulator" becomes "serum modulator" and matches on "modulator".
	 */
	private fun isModulatorTitle(): Boolean {
		val contents = f_96539_.m_214077_()
		return when (contents) {
			is TranslatableContents -> contents.m_237508_().endsWith("serum_modulator")
			else -> {
				val titleText = f_96539_.string.lowercase()
				titleText.contains("serum_modulator") || titleText.contains("modulator")
			}
		}
	}

	override fun baseInit() {
		super.baseInit()

		f_97729_ -= 2

		val tempIndicatorPosLeft = f_97735_ + 64 - 3
		val tempIndicatorPosTop = f_97736_ + 48
		temperatureIndicator = TemperatureIndicator(tempIndicatorPosLeft, tempIndicatorPosTop, f_96547_, { f_97732_.currentEnergy != 0 }, false, { true }, { _, _ -> })
		m_142416_(temperatureIndicator)

		// Non-modulator screens stop here and leave changeModeButton null.
		if (!isModulatorTitle()) return

		// The x position works out to f_97735_ + f_97726_ - 45, so with a 176-wide background the
		// 40x18 button starts 131 px from the left. The label is re-read from the menu's flag.
		changeModeButton = ChangingTextButton(f_97735_ + f_97726_ - 60 - 5 + 20, f_97736_ + 5, 40, 18, { if (f_97732_.isMinorMode) Component.m_237113_("Minor") else Component.m_237113_("Major") }) {
			ModPacketHandler.sendToServer(ClientClickedMenuButtonPacket(f_97732_.f_38840_, SerumMachineMenu.CYCLE_MODE_BUTTON_ID))
		}
		m_142416_(changeModeButton)
	}
}
