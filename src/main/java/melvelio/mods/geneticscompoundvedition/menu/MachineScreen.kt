/*
 * Machine screens add live readouts of the CraftingMachineMenu's synced data on top of BaseScreen:
 * the energy bar is drawn in the background pass, its tooltip in the tooltip pass, and a progress
 * arrow widget is made in baseInit. Each of them reads the menu again whenever it draws, so
 * nothing is cached between frames.
 */
package melvelio.mods.geneticscompoundvedition.menu

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.menu.components.ProgressArrow
import melvelio.mods.geneticscompoundvedition.menu.shared.BaseScreen
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

/**
 * A machine screen: the background, an energy bar filling upward with the stored energy (its
 * tooltip gives the numbers) and a progress arrow. Subclasses place both through the open
 * values, which are read at init, after construction.
 */
abstract class MachineScreen<T : CraftingMachineMenu>(menu: T, playerInventory: Inventory, title: Component) : BaseScreen<T>(menu, playerInventory, title) {
    open val energyPosLeft: Int = 8
    open val energyPosTop: Int = 18
    open val arrowDirection: ProgressArrow.ArrowDirection = ProgressArrow.ArrowDirection.RIGHT
    open val arrowPosLeft: Int = 84
    open val arrowPosTop: Int = 42

    override fun baseInit() {
        // The lambda reads menu.progress at every draw; a subclass that overrides baseInit
        // replaces the arrow.
        addRenderableWidget(ProgressArrow(f_97735_ + arrowPosLeft, f_97736_ + arrowPosTop, arrowDirection) { menu.progress })
    }

    override fun m_7286_(guiGraphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        super.m_7286_(guiGraphics, partialTick, mouseX, mouseY)
        val bar = ScreenTextures.Sprites.ENERGY_BAR
        val max = menu.maxEnergy
        // The Long math keeps height times energy from overflowing Int; a 48-pixel bar at 30000 of
        // 60000 energy fills 24 pixels, and a max of 0 fills none.
        val filled = if (max <= 0) 0 else (bar.height.toLong() * menu.currentEnergy / max).toInt().coerceIn(0, bar.height)
        // The texture and the screen both start at the same skipped row, which keeps the fill
        // anchored at the bottom of the bar.
        val top = bar.height - filled
        guiGraphics.blit(bar.texture, f_97735_ + energyPosLeft, f_97736_ + energyPosTop + top, 0f, top.toFloat(), bar.width, filled, bar.width, bar.height)
    }

    override fun m_280072_(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        super.m_280072_(guiGraphics, mouseX, mouseY)
        val bar = ScreenTextures.Sprites.ENERGY_BAR
        // The offsets go in without the f_97735_/f_97736_ origin that the blit above adds.
        if (m_6774_(energyPosLeft, energyPosTop, bar.width, bar.height, mouseX.toDouble(), mouseY.toDouble())) {
            guiGraphics.renderTooltip(font, ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.energy", menu.currentEnergy, menu.maxEnergy), mouseX, mouseY)
        }
    }
}
