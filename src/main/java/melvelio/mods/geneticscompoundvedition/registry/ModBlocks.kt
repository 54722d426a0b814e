/*
 * Declares the blocks as RegistryObject entries of one DeferredRegister bound to the block
 * registry under the mod id. Each lambda builds its block only when the register fires, so get()
 * is usable only after registration. ModItems.blockItem reads these entries' ids for its item ids
 * and calls get() inside its own item lambda.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.block.AdvancedIncubatorBlock
import melvelio.mods.geneticscompoundvedition.block.BloodPurifierBlock
import melvelio.mods.geneticscompoundvedition.block.CellAnalyzerBlock
import melvelio.mods.geneticscompoundvedition.block.CloningMachineBlock
import melvelio.mods.geneticscompoundvedition.block.CoalGeneratorBlock
import melvelio.mods.geneticscompoundvedition.block.DnaDecryptorBlock
import melvelio.mods.geneticscompoundvedition.block.DnaExtractorBlock
import melvelio.mods.geneticscompoundvedition.block.GeneSplicerBlock
import melvelio.mods.geneticscompoundvedition.block.IncubatorBlock
import melvelio.mods.geneticscompoundvedition.block.PlasmidInfuserBlock
import melvelio.mods.geneticscompoundvedition.block.PlasmidInjectorBlock
import melvelio.mods.geneticscompoundvedition.block.PocketFabricBlock
import melvelio.mods.geneticscompoundvedition.block.SerumMachineBlock
import melvelio.mods.geneticscompoundvedition.block.TimeWallBlock
import melvelio.mods.geneticscompoundvedition.block.WebDefenseBlock

import net.minecraft.world.level.block.Block
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries

/**
 * Every block of the mod; the id is the lower-case constant name. The machines get their block
 * items in ModItems; the walls placed by powers and the web placed by the Web Defense gene have none.
 */
object ModBlocks {
    /**
     * Declared before the entries because object properties initialize top to bottom; an entry
     * placed above it would call register on null.
     */
    val BLOCKS: DeferredRegister<Block> = DeferredRegister.create(ForgeRegistries.BLOCKS, "geneticscompoundvedition")

    /**
     * Each lambda constructs a new instance, so no block object is shared between ids.
     */
    val COAL_GENERATOR = BLOCKS.register("coal_generator") { CoalGeneratorBlock() }
    val CELL_ANALYZER = BLOCKS.register("cell_analyzer") { CellAnalyzerBlock() }
    val DNA_EXTRACTOR = BLOCKS.register("dna_extractor") { DnaExtractorBlock() }
    val DNA_DECRYPTOR = BLOCKS.register("dna_decryptor") { DnaDecryptorBlock() }
    val PLASMID_INFUSER = BLOCKS.register("plasmid_infuser") { PlasmidInfuserBlock() }
    val PLASMID_INJECTOR = BLOCKS.register("plasmid_injector") { PlasmidInjectorBlock() }
    val BLOOD_PURIFIER = BLOCKS.register("blood_purifier") { BloodPurifierBlock() }
    val GENE_SPLICER = BLOCKS.register("gene_splicer") { GeneSplicerBlock() }
    val INCUBATOR = BLOCKS.register("incubator") { IncubatorBlock() }
    val ADVANCED_INCUBATOR = BLOCKS.register("advanced_incubator") { AdvancedIncubatorBlock() }
    val CLONING_MACHINE = BLOCKS.register("cloning_machine") { CloningMachineBlock() }
    // One block class for both; SerumMachineBlockEntity tells them apart by the block
    val SERUM_SYNTHETIZER = BLOCKS.register("serum_synthetizer") { SerumMachineBlock() }
    /**
     * Same class as SERUM_SYNTHETIZER but a separate instance and id, with its own block item in
     * ModItems.
     */
    val SERUM_MODULATOR = BLOCKS.register("serum_modulator") { SerumMachineBlock() }

    /**
     * Unlike the machines above, these three get no blockItem call in ModItems.
     */
    val POCKET_FABRIC = BLOCKS.register("pocket_fabric") { PocketFabricBlock() }
    val TIMEWALL = BLOCKS.register("timewall") { TimeWallBlock() }
    val WEB_DEFENSE = BLOCKS.register("web_defense") { WebDefenseBlock() }
}
