/*
 * Declares this mod's block entity types and queues each one in a Forge DeferredRegister under the
 * mod's namespace. Each public property calls register, which stores a supplier that builds the
 * type from a constructor reference and the blocks it may sit in. The supplier runs only when
 * Forge fires registration for that registry, which happens once BLOCK_ENTITY_REGISTRY is
 * registered on the mod event bus.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.block.block_entity.AdvancedIncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.BloodPurifierBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.CellAnalyzerBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.CloningMachineBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.CoalGeneratorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.DnaDecryptorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.DnaExtractorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.GeneSplicerBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.IncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.PlasmidInfuserBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.PlasmidInjectorBlockEntity
import melvelio.mods.geneticscompoundvedition.block.block_entity.SerumMachineBlockEntity

import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModBlockEntityTypes {
    /**
     * Declared before the register calls below because object properties initialize top to bottom;
     * placed later, it would still be null when they run.
     */
    val BLOCK_ENTITY_REGISTRY = DeferredRegister.create(
        ForgeRegistries.BLOCK_ENTITY_TYPES,
        "geneticscompoundvedition"
    )

    // Registers a block entity type valid for all the given blocks, resolved lazily at registration time.
    private fun <T : BlockEntity> register(
        name: String,
        factory: BlockEntityType.BlockEntitySupplier<T>,
        vararg block: RegistryObject<out Block>
    ): RegistryObject<BlockEntityType<T>> {
        // The name becomes the id path under the mod namespace, so "coal_generator" becomes
        // geneticscompoundvedition:coal_generator, and each name must be unique in this register.
        return BLOCK_ENTITY_REGISTRY.register(name) {
            // Each block's get() runs only inside this supplier, so the referenced ModBlocks
            // entries must already be registered by then or the lookup fails.
            BlockEntityType.Builder.m_155273_(
                factory,
                *block.map { it.get() }.toTypedArray()
            ).m_58966_(null)
        }
    }

    val COAL_GENERATOR = register("coal_generator", ::CoalGeneratorBlockEntity, ModBlocks.COAL_GENERATOR)

    val CELL_ANALYZER = register("cell_analyzer", ::CellAnalyzerBlockEntity, ModBlocks.CELL_ANALYZER)

    val DNA_EXTRACTOR = register("dna_extractor", ::DnaExtractorBlockEntity, ModBlocks.DNA_EXTRACTOR)

    val DNA_DECRYPTOR = register("dna_decryptor", ::DnaDecryptorBlockEntity, ModBlocks.DNA_DECRYPTOR)

    val PLASMID_INFUSER = register("plasmid_infuser", ::PlasmidInfuserBlockEntity, ModBlocks.PLASMID_INFUSER)

    val PLASMID_INJECTOR = register("plasmid_injector", ::PlasmidInjectorBlockEntity, ModBlocks.PLASMID_INJECTOR)

    val BLOOD_PURIFIER = register("blood_purifier", ::BloodPurifierBlockEntity, ModBlocks.BLOOD_PURIFIER)

    val GENE_SPLICER = register("gene_splicer", ::GeneSplicerBlockEntity, ModBlocks.GENE_SPLICER)

    /**
     * The basic and advanced incubators get separate types, each tied only to its own block.
     */
    val INCUBATOR = register("incubator", ::IncubatorBlockEntity, ModBlocks.INCUBATOR)
    val ADVANCED_INCUBATOR = register("advanced_incubator", ::AdvancedIncubatorBlockEntity, ModBlocks.ADVANCED_INCUBATOR)

    val CLONING_MACHINE = register("cloning_machine", ::CloningMachineBlockEntity, ModBlocks.CLONING_MACHINE)

    /**
     * One type covers two blocks, so a SerumMachineBlockEntity may exist in either the synthetizer
     * or the modulator block.
     */
    val SERUM_MACHINE = register("serum_machine", ::SerumMachineBlockEntity, ModBlocks.SERUM_SYNTHETIZER, ModBlocks.SERUM_MODULATOR)
}
