/*
 * Declares the items as RegistryObject entries of one DeferredRegister under the mod id, each
 * built only when the register fires. The helpers item, plain and blockItem shape each entry:
 * plain fixes the stack size (64 unless given), and blockItem reuses a ModBlocks entry and
 * resolves its block inside the lambda. SerumSyringeRecipe maps the four filled vials onto the
 * four serum syringes below.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.item.AntiFieldOrbItem
import melvelio.mods.geneticscompoundvedition.item.AntiPlasmidItem
import melvelio.mods.geneticscompoundvedition.item.CompoundVRemoverItem
import melvelio.mods.geneticscompoundvedition.item.CompoundVSerumItem
import melvelio.mods.geneticscompoundvedition.item.CompoundVialItem
import melvelio.mods.geneticscompoundvedition.item.CompressedCellItem
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.GmoCell
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.item.ScraperItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.item.UraniumSyringeItem

import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.level.block.Block
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

/**
 * Every item of the mod. The creative tab lists ITEMS in this registration order; the id of each
 * entry is the lower-case constant name (block items take their block's id).
 */
object ModItems {
    /**
     * Declared first for the same reason as ModBlocks.BLOCKS: properties initialize in order, and
     * every entry calls register on it.
     */
    val ITEMS: DeferredRegister<Item> = DeferredRegister.create(ForgeRegistries.ITEMS, "geneticscompoundvedition")

    /**
     * make runs inside the register's supplier, so no item is constructed until registration.
     */
    private fun item(name: String, make: () -> Item): RegistryObject<Item> = ITEMS.register(name) { make() }

    // Plain items are a fresh Properties each: the item keeps the builder it was given.
    private fun plain(stackSize: Int = 64) = Item.Properties().stacksTo(stackSize)

    // Genetics
    val SYRINGE = item("syringe") { SyringeItem(SyringeItem.DEFAULT_PROPERTIES) }
    /**
     * Same class and properties as SYRINGE but a different item; the serum syringe recipe and the
     * gene splicer's ghost slots name only SYRINGE.
     */
    val METAL_SYRINGE = item("metal_syringe") { SyringeItem(SyringeItem.DEFAULT_PROPERTIES) }
    val SCRAPER = item("scraper") { ScraperItem(plain(1)) }
    val ORGANIC_MATTER = item("organic_matter") { EntityDnaItem(plain()) }
    val CELL = item("cell") { EntityDnaItem(plain()) }
    val GMO_CELL = item("gmo_cell") { GmoCell(plain()) }
    val DNA_HELIX = item("dna_helix") { DnaHelixItem(plain()) }
    val PLASMID = item("plasmid") { PlasmidItem(PlasmidItem.DEFAULT_PROPERTIES) }
    val ANTI_PLASMID = item("anti_plasmid") { AntiPlasmidItem(AntiPlasmidItem.DEFAULT_PROPERTIES) }
    /**
     * A plain Item, and IncubatorMenu's overclock slot filters on this exact item.
     */
    val OVERCLOCKER = item("overclocker") { Item(plain()) }
    val ANTI_FIELD_ORB = item("anti_field_orb") { AntiFieldOrbItem(AntiFieldOrbItem.DEFAULT_PROPERTIES) }

    // Compound V: the serum machines fill one vial at a time, so vials and serums don't stack
    val EMPTY_VIAL = item("empty_vial") { Item(plain()) }
    val PLASMID_V = item("plasmid_v") { Item(plain(1)) }
    val COMPOUND_V_STABILIZER = item("compound_v_stabilizer") { Item(plain()) }
    val COMPOUND_VIAL = item("compound_vial") { CompoundVialItem(plain(1)) }
    /**
     * For example, a COMPOUND_V24 vial and one empty SYRINGE craft a V24 that receives the vial's
     * serum tag.
     */
    val COMPOUND_V24 = item("compound_v24") { CompoundVialItem(plain(1)) }
    val COMPOUND_V_ONE = item("compound_v_one") { CompoundVialItem(plain(1)) }
    /**
     * A plain Item rather than a CompoundVialItem, yet the syringe recipe still matches it by item
     * identity.
     */
    val COMPOUND_V_REMOVER_VIAL = item("compound_v_remover_vial") { Item(plain(1)) }
    val COMPOUND_V = item("compound_v") { CompoundVSerumItem(plain(1)) }
    val V24 = item("v24") { CompoundVSerumItem(plain(1)) }
    val V_ONE = item("v_one") { CompoundVSerumItem(plain(1)) }
    val COMPOUND_V_REMOVER_SYRINGE = item("compound_v_remover_syringe") { CompoundVRemoverItem(plain(1)) }
    val URANIUM_SYRINGE = item("uranium_syringe") { UraniumSyringeItem(UraniumSyringeItem.DEFAULT_PROPERTIES) }
    /**
     * Uses default Properties, so it stacks to 64 like the plain items.
     */
    val COMPRESSED_CELL = item("compressed_cell") { CompressedCellItem(Item.Properties()) }

    // Block items of the machines
    private fun blockItem(block: RegistryObject<out Block>): RegistryObject<Item> =
        item(block.id.path) { BlockItem(block.get(), Item.Properties()) }

    /**
     * block.get() is called inside the item lambda because blocks register before items; calling
     * it at declaration would fail.
     */
    val COAL_GENERATOR = blockItem(ModBlocks.COAL_GENERATOR)
    val CELL_ANALYZER = blockItem(ModBlocks.CELL_ANALYZER)
    val DNA_EXTRACTOR = blockItem(ModBlocks.DNA_EXTRACTOR)
    val DNA_DECRYPTOR = blockItem(ModBlocks.DNA_DECRYPTOR)
    val PLASMID_INFUSER = blockItem(ModBlocks.PLASMID_INFUSER)
    val PLASMID_INJECTOR = blockItem(ModBlocks.PLASMID_INJECTOR)
    val BLOOD_PURIFIER = blockItem(ModBlocks.BLOOD_PURIFIER)
    val GENE_SPLICER = blockItem(ModBlocks.GENE_SPLICER)
    val INCUBATOR = blockItem(ModBlocks.INCUBATOR)
    val ADVANCED_INCUBATOR = blockItem(ModBlocks.ADVANCED_INCUBATOR)
    val CLONING_MACHINE = blockItem(ModBlocks.CLONING_MACHINE)
    /**
     * Two block items for the two SerumMachineBlock instances.
     */
    val SERUM_SYNTHETIZER = blockItem(ModBlocks.SERUM_SYNTHETIZER)
    val SERUM_MODULATOR = blockItem(ModBlocks.SERUM_MODULATOR)
}
