/*
 * Provides a container screen base whose size comes from its ScreenBackground and which can draw
 * translucent ghost items over empty slots. Subclasses supply background, may supply ghostSlots,
 * and add their widgets in baseInit, which runs after the inherited m_7856_.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared

import com.mojang.blaze3d.systems.RenderSystem

import melvelio.mods.geneticscompoundvedition.menu.CraftingMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.AbstractContainerMenu

abstract class BaseScreen<T : AbstractContainerMenu>(
	menu: T,
	playerInventory: Inventory,
	title: net.minecraft.network.chat.Component,
) : AbstractContainerScreen<T>(menu, playerInventory, title) {
	abstract val background: ScreenBackground

	protected open fun ghostSlots(): List<GhostSlot> = emptyList()

	/**
	 * Shifts a machine-local slot number past the player slots, so local index 0 becomes
	 * PLAYER_SLOTS.
	 */
	protected fun machineSlotIndex(localIndex: Int): Int = CraftingMachineMenu.PLAYER_SLOTS + localIndex

	override fun m_7856_() {
		// Width and height are set before super.m_7856_ so that call sees the background's size.
		f_97726_ = background.width
		f_97727_ = background.height
		super.m_7856_()
		baseInit()
	}

	open fun baseInit() {}

	override fun m_88315_(guiGraphics: net.minecraft.client.gui.GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
		m_280273_(guiGraphics)
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick)
		// Ghost items are drawn after the inherited rendering, and their tooltips come last, after
		// m_280072_.
		renderGhostSlots(guiGraphics)
		m_280072_(guiGraphics, mouseX, mouseY)
		renderGhostTooltips(guiGraphics, mouseX, mouseY)
	}

	override fun m_7286_(guiGraphics: net.minecraft.client.gui.GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
		background.render(guiGraphics, f_97735_, f_97736_)
	}

	private fun renderGhostSlots(guiGraphics: net.minecraft.client.gui.GuiGraphics) {
		val ghosts = ghostSlots()
		if (ghosts.isEmpty()) return

		// Ghosts whose index falls outside f_38839_, or whose slot reports m_6657_ true, are
		// skipped. The shader colour goes back to full alpha after the loop so later drawing stays
		// opaque.
		RenderSystem.setShaderColor(1f, 1f, 1f, 0.35f)
		for (ghost in ghosts) {
			val slot = f_97732_.f_38839_.getOrNull(ghost.slotIndex) ?: continue
			if (slot.m_6657_()) continue

			val x = f_97735_ + slot.f_40220_
			val y = f_97736_ + slot.f_40221_
			guiGraphics.m_280480_(ghost.itemStack, x, y)
			guiGraphics.m_280370_(f_96547_, ghost.itemStack, x, y)
		}
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
	}

	private fun renderGhostTooltips(guiGraphics: net.minecraft.client.gui.GuiGraphics, mouseX: Int, mouseY: Int) {
		for (ghost in ghostSlots()) {
			val slot = f_97732_.f_38839_.getOrNull(ghost.slotIndex) ?: continue
			if (slot.m_6657_()) continue
			if (!m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX.toDouble(), mouseY.toDouble())) continue
			val tooltip = ghost.tooltip ?: ghost.itemStack.m_41786_()
			guiGraphics.m_280557_(f_96547_, tooltip, mouseX, mouseY)
			// Only the first matching ghost gets a tooltip each frame.
			return
		}
	}
}
