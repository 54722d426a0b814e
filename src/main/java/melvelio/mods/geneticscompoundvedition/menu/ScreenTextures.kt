/*
 * Builds every texture handle for the machine screens once, as values of nested objects, each from
 * a mod resource path plus its size in pixels. Screens and widgets read these sizes to lay out and
 * crop their blits.
 */
package melvelio.mods.geneticscompoundvedition.menu

import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenBackground
import melvelio.mods.geneticscompoundvedition.menu.shared.textures.ScreenSprite
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

/** The machine screens' textures: backgrounds under textures/gui/container/, sprites under textures/gui/sprites/. */
object ScreenTextures {
    object Backgrounds {
        val COAL_GENERATOR = background("coal_generator")
        val CELL_ANALYZER = background("cell_analyzer")
        val DNA_EXTRACTOR = background("dna_extractor")
        val DNA_DECRYPTOR = background("dna_decryptor")
        val PLASMID_INFUSER = background("plasmid_infuser")
        val PLASMID_INJECTOR = background("plasmid_injector")
        val BLOOD_PURIFIER = background("blood_purifier")
        val GENE_SPLICER = background("gene_splicer")
        val INCUBATOR = background("incubator")
        val ADVANCED_INCUBATOR = background("advanced_incubator")
        val CLONING_MACHINE = background("cloning_machine")
        val SERUM_SYNTHETIZER = background("serum_synthetizer")
        val SERUM_MODULATOR = background("serum_modulator")

        /**
         * Every background has the same 176 by 166 size, so all machine screens share one frame
         * size.
         */
        private fun background(name: String) = ScreenBackground(OtherUtil.modResource("textures/gui/container/$name.png"), 176, 166)
    }

    object Sprites {
        /**
         * MachineScreen fills this 12 by 48 bar upward in proportion to the stored energy.
         */
        val ENERGY_BAR = sprite("energy_bar", 12, 48)
        val ARROW_RIGHT = sprite("arrow_right", 24, 17)
        val ARROW_DOWN = sprite("arrow_down", 17, 24)
        /**
         * TemperatureIndicator reads each width as one half of a sheet twice as wide, which holds
         * the unlit and the lit thermometer.
         */
        val TEMPERATURE = sprite("temperature", 14, 14)
        val TEMPERATURE_LOW = sprite("temperature_low", 14, 14)

        private fun sprite(name: String, width: Int, height: Int) = ScreenSprite(OtherUtil.modResource("textures/gui/sprites/$name.png"), width, height)
    }
}
