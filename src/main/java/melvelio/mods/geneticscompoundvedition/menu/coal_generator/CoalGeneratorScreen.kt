/*
 * Swaps MachineScreen's progress arrow for a GeneratorBurn widget, which is placed at that
 * widget's own X and Y.
 */
package melvelio.mods.geneticscompoundvedition.menu.coal_generator

import melvelio.mods.geneticscompoundvedition.menu.MachineScreen
import melvelio.mods.geneticscompoundvedition.menu.ScreenTextures
import melvelio.mods.geneticscompoundvedition.menu.components.GeneratorBurn
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

/** The energy bar and, instead of a progress arrow, a flame that burns down with the fuel. */
class CoalGeneratorScreen(menu: CoalGeneratorMenu, playerInventory: Inventory, title: Component) : MachineScreen<CoalGeneratorMenu>(menu, playerInventory, title) {
    override val background: ScreenBackground = ScreenTextures.Backgrounds.COAL_GENERATOR

    override fun baseInit() {
        // The flame is lit while currentProgress is above 0 and is given 1 minus progress; with
        // 400 of 1600, progress is 0.25, so it gets 0.75.
        addRenderableWidget(GeneratorBurn(f_97735_ + GeneratorBurn.X, f_97736_ + GeneratorBurn.Y, { menu.currentProgress > 0 }, { 1f - menu.progress }))
    }
}
