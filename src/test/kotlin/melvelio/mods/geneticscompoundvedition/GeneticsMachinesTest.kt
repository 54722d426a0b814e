/*
 * Runs each of the mod's machines through its menu as a player would. MachineSession places the
 * machine beside a coal generator, items are given to the hotbar and clicked into the machine's
 * slots, time is ticked, and the product is clicked back out and read. As the clicks show, menu
 * slots from 27 are the hotbar and slots from 36 belong to the machine. Screen and tooltip checks
 * read console text through shown, and each test boots its own launcher with Steve already joined.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.item.components.SpecificEntityItemComponent
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GeneticsMachinesTest : MachineSession() {

    @Test
    fun `the coal generator burns the coal put in its menu into the energy its screen shows`() {
        run("give coal_generator", "place 2 64 0", "give coal 2", "useon 2 64 0")
        clicks(27, 36)
        run("tick 20")
        val screen = shown("screen", "tooltip")
        // One coal is lit on the first tick and burns into 40 FE on each of the 19 after it.
        assertTrue(screen.contains("slots: 36=1x minecraft:coal"), screen)
        assertTrue(screen.contains("Energy: 760 / 50000 FE"), screen)
    }

    @Test
    fun `the cell analyzer turns a pig's organic matter into a pig cell`() {
        powered("cell_analyzer")
        // The machine stands at 3 64 0, where powered placed it, so useon opens its menu.
        run("/give Steve geneticscompoundvedition:organic_matter{geneticscompoundvedition_entity_type:\"minecraft:pig\"}", "useon 3 64 0")
        clicks(27, 36)
        run("tick 250")
        // Slot 37 holds the product, which is clicked back into the empty hotbar slot 27.
        clicks(37, 27)
        assertEquals(EntityType.f_20510_, EntityDnaItem.getEntityType(held(ModItems.CELL.get())))
    }

    @Test
    fun `without energy a machine makes no progress`() {
        // No generator and no coal are placed, so the machine's energy stays at 0.
        run("give cell_analyzer", "place 3 64 0", "/give Steve geneticscompoundvedition:organic_matter{geneticscompoundvedition_entity_type:\"minecraft:pig\"}",
            "useon 3 64 0")
        clicks(27, 36)
        run("tick 250")
        val screen = shown("screen", "tooltip")
        // The progress widget stays at 0%, and the organic matter stays unprocessed in the input
        // slot.
        assertTrue(screen.contains("widgets: [0%]") && screen.contains("slots: 36=1x geneticscompoundvedition:organic_matter"), screen)
        assertTrue(screen.contains("Energy: 0 / 20000 FE"), screen)
    }

    @Test
    fun `the DNA extractor turns a pig cell into an encrypted pig DNA helix`() {
        powered("dna_extractor")
        run("/give Steve geneticscompoundvedition:cell{geneticscompoundvedition_entity_type:\"minecraft:pig\"}", "useon 3 64 0")
        clicks(27, 36)
        run("tick 250")
        clicks(37, 27)
        val helix = held(ModItems.DNA_HELIX.get())
        assertEquals(EntityType.f_20510_, EntityDnaItem.getEntityType(helix))
        // The extracted helix holds no gene yet; the decryptor test reveals one next.
        assertFalse(DnaHelixItem.hasGene(helix))
    }

    @Test
    fun `the DNA decryptor reveals one of the pig's genes in a pig DNA helix`() {
        powered("dna_decryptor")
        run("/give Steve geneticscompoundvedition:dna_helix{geneticscompoundvedition_entity_type:\"minecraft:pig\"}", "useon 3 64 0")
        clicks(27, 36)
        run("tick 250")
        clicks(37, 27)
        val revealed = ItemNbtUtil.getResourceLocation(held(ModItems.DNA_HELIX.get()), ItemNbtUtil.KEY_GENE)
        // Either of the two listed genes may come out, so the check accepts both.
        assertTrue(revealed in setOf(gene("basic"), gene("fast_eater")), "$revealed")
    }

    @Test
    fun `the plasmid infuser fills a plasmid with five helices of its gene`() {
        powered("plasmid_infuser")
        run("/give Steve geneticscompoundvedition:dna_helix{geneticscompoundvedition_entity_type:\"minecraft:pig\",geneticscompoundvedition_gene:\"geneticscompoundvedition:fast_eater\"} 5",
            "give plasmid", "useon 3 64 0")
        // The five helices go into slot 36 and the blank plasmid into slot 37, where the filled
        // plasmid is read.
        clicks(27, 36, 28, 37)
        run("tick 1050")
        // Five helices reach 10 points, which makes 2 points for each helix.
        assertTrue(shown("tooltip 37").contains("Gene: Fast Eater | 10/10"))
        clicks(37, 27)
        val plasmid = held(ModItems.PLASMID.get())
        assertTrue(PlasmidItem.isComplete(plasmid))
        assertEquals(gene("fast_eater"), PlasmidItem.getGene(plasmid)?.unwrapKey()?.get()?.location())
    }

    @Test
    fun `the plasmid injector uses up a complete plasmid to add its gene to a syringe of clean blood`() {
        powered("plasmid_injector")
        // /plasmid give supplies a complete plasmid, and the syringe's only tag is a UUID, with no
        // contamination mark.
        run("/plasmid give geneticscompoundvedition:fast_eater",
            "/give Steve geneticscompoundvedition:syringe{geneticscompoundvedition_specific_entity_uuid:[I;1,2,3,4]}", "useon 3 64 0")
        clicks(27, 36, 28, 37)
        run("tick 250")
        clicks(37, 27)
        assertEquals(setOf(gene("fast_eater")), ItemNbtUtil.getResourceLocationSet(held(ModItems.SYRINGE.get()), ItemNbtUtil.KEY_GENE_SET))
        // Only slot 27 is filled, so the plasmid in slot 36 was used up.
        assertEquals(listOf(27), filledSlots())
    }

    @Test
    fun `the blood purifier cleans the blood a player drew from himself`() {
        powered("blood_purifier")
        // Holding use for 45 ticks draws Steve's own blood, which comes out contaminated.
        run("give syringe", "use hold", "tick 45")
        assertTrue(SyringeItem.isContaminated(held(ModItems.SYRINGE.get())))
        run("useon 3 64 0")
        clicks(27, 36)
        run("tick 250")
        clicks(37, 27)
        val syringe = held(ModItems.SYRINGE.get())
        assertFalse(SyringeItem.isContaminated(syringe))
        // Purifying keeps the UUID of the blood's owner.
        assertEquals(steve.uuid, SpecificEntityItemComponent.getEntityUuid(syringe))
    }

    @Test
    fun `the gene splicer moves a gene from one blood syringe to another with a full stack of blank helices`() {
        powered("gene_splicer")
        // The first syringe, whose UUID ends in 5, carries Flight; the second, ending in 4,
        // carries no genes. The 64 helices make a full stack.
        run("/give Steve geneticscompoundvedition:syringe{geneticscompoundvedition_specific_entity_uuid:[I;1,2,3,5],geneticscompoundvedition_gene_set:[\"geneticscompoundvedition:flight\"]}",
            "/give Steve geneticscompoundvedition:syringe{geneticscompoundvedition_specific_entity_uuid:[I;1,2,3,4]}",
            "/give Steve geneticscompoundvedition:dna_helix 64", "useon 3 64 0")
        // The source syringe goes into slot 36, the target into 37, and the helices into 39.
        clicks(27, 36, 28, 37, 29, 39)
        run("tick 500")
        clicks(37, 28)
        // The target came back to hotbar slot 28, which is inventory index 1.
        val spliced = steve.inventory.getItem(1)
        assertEquals(setOf(gene("flight")), ItemNbtUtil.getResourceLocationSet(spliced, ItemNbtUtil.KEY_GENE_SET))
        assertFalse(SyringeItem.isContaminated(spliced))
        // Only the source syringe in 36 and the result in 28 remain, so all 64 helices were used.
        assertEquals(listOf(28, 36), filledSlots())
    }

    @Test
    fun `the incubator brews viral agents only once the player sets it to low temperature`() {
        powered("incubator")
        run("give rotten_flesh", "/give Steve minecraft:potion{Potion:\"geneticscompoundvedition:substrate\"}", "useon 3 64 0")
        clicks(27, 36, 28, 37)
        // After 420 ticks at normal temperature, the substrate potion in slot 37 is unchanged.
        run("tick 420")
        assertTrue(shown("screen").contains("37=1x minecraft:potion{Potion:\"geneticscompoundvedition:substrate\"}"))
        // The button names the current setting, so clicking Normal temperature switches the
        // machine to low.
        run("click Normal temperature", "tick 420")
        val screen = shown("screen")
        assertTrue(screen.contains("[Low temperature]") && screen.contains("37=1x minecraft:potion{Potion:\"geneticscompoundvedition:viral_agents\"}"), screen)
        clicks(37, 27)
        assertEquals("geneticscompoundvedition:viral_agents", held(Items.POTION).tag?.getString("Potion"))
    }

    @Test
    fun `the advanced incubator makes a GMO cell from a decrypted helix and a cell growth potion of an entity`() {
        powered("advanced_incubator")
        run("/give Steve geneticscompoundvedition:dna_helix{geneticscompoundvedition_entity_type:\"minecraft:pig\",geneticscompoundvedition_gene:\"geneticscompoundvedition:fast_eater\"}",
            "/give Steve minecraft:potion{Potion:\"geneticscompoundvedition:cell_growth\",geneticscompoundvedition_entity_type:\"minecraft:cow\"}",
            "give chorus_fruit 5", "useon 3 64 0")
        // The helix goes into slot 36, the potion into 37, and the 5 chorus fruit into 41.
        clicks(27, 36, 28, 37, 29, 41)
        assertTrue(shown("tooltip 36").contains("Gene chance: 100%"))
        run("tick 420")
        clicks(37, 27)
        val cell = held(ModItems.GMO_CELL.get())
        // The cell's entity type is checked against EntityType.f_20557_, and its gene against the
        // helix's Fast Eater.
        assertEquals(EntityType.f_20557_, EntityDnaItem.getEntityType(cell))
        assertEquals(gene("fast_eater"), ItemNbtUtil.getResourceLocation(cell, ItemNbtUtil.KEY_GENE))
    }

    @Test
    fun `the cloning machine clones a pig cell's pig above itself and gives the cell back blank`() {
        powered("cloning_machine")
        run("/give Steve geneticscompoundvedition:cell{geneticscompoundvedition_entity_type:\"minecraft:pig\"}", "useon 3 64 0")
        clicks(27, 36)
        run("tick 600")
        clicks(37, 27)
        assertFalse(EntityDnaItem.hasEntity(held(ModItems.CELL.get())))
        // The blank cell, back in slot 27, is the only stack left.
        assertEquals(listOf(27), filledSlots())
        val pig = launcher.server.overworld().allEntities.single { it.type == EntityType.f_20510_ }
        // 3.5 and 0.5 are the centre of the machine's block at x 3, z 0.
        assertEquals(listOf(3.5, 0.5), listOf(pig.x, pig.z))
        // The machine fills y 64, so its top is at y 65.
        assertTrue(pig.y >= 65.0, "the pig stands on the machine or above it: ${pig.y}")
    }

    @Test
    fun `the serum synthetizer fills an empty vial with Compound V from lapis, a V plasmid and a diamond`() {
        powered("serum_synthetizer")
        run("give lapis_block", "give plasmid_v", "give diamond", "give empty_vial", "useon 3 64 0")
        // Lapis block, V plasmid, diamond and vial go into slots 36 to 39; the filled vial is
        // taken back from 39.
        clicks(27, 36, 28, 37, 29, 38, 30, 39)
        run("tick 850")
        clicks(39, 27)
        val vial = held(ModItems.COMPOUND_VIAL.get())
        assertEquals(0.5f, CompoundVSerumUtil.getSuccessChance(vial, 0f))
        // The lapis, the plasmid and the diamond were all used up.
        assertEquals(listOf(27), filledSlots())
    }

    @Test
    fun `the serum modulator forces a power in major mode and a secondary power in minor mode`() {
        powered("serum_modulator")
        run("give compound_vial", "give compound_v_one", "give iron_block 2", "give rabbit_foot 2", "useon 3 64 0")
        // The vial goes into 36, both iron blocks into 37 and both rabbit feet into 38. The second
        // run gets no new supply, so the first run left enough for it.
        clicks(27, 36, 29, 37, 30, 38)
        run("tick 850")
        clicks(39, 27)
        // The mode button names the current mode: Major for the first run, then Minor after the
        // click.
        assertTrue(shown("click Major", "tick 1", "screen").contains("widgets: [0%] [Normal temperature] [Minor]"))
        clicks(28, 36)
        run("tick 850")
        clicks(39, 28)
        val superJump = gene("super_jump")
        val major = held(ModItems.COMPOUND_VIAL.get())
        val minor = held(ModItems.COMPOUND_V_ONE.get())
        // The major run sets only the forced power, and the minor run only the secondary one.
        assertEquals(listOf(superJump, null), listOf(CompoundVSerumUtil.getForcedPower(major), CompoundVSerumUtil.getSecondaryForcedPower(major)))
        assertEquals(listOf(null, superJump), listOf(CompoundVSerumUtil.getForcedPower(minor), CompoundVSerumUtil.getSecondaryForcedPower(minor)))
        assertEquals(0.5f, CompoundVSerumUtil.getModulationChance(major))
    }

    @Test
    fun `the clone selection screen sets a clone's behaviour and swaps the player with it`() {
        // The power key spawns the clone, and 25 ticks let it appear.
        run("/compoundv give Steve clone", "press activate_power", "tick 25")
        val clone = launcher.server.overworld().allEntities.filterIsInstance<PlayerCloneEntity>().single()
        // With Steve moved, the swap shows in the positions: Steve takes the clone's x and the
        // clone takes 5.5.
        steve.teleportTo(5.5, 64.0, 0.5)
        // Sneaking while pressing the power key opens the clone manager screen.
        val screen = shown("sneak on", "press activate_power")
        assertTrue(screen.contains("Clone Manager (1 active)") && screen.contains("widgets: [Stay] [Swap] [Close]"), screen)
        // The behaviour button names the current behaviour, so clicking Stay switches the clone to
        // defending itself.
        assertTrue(shown("click Stay", "tick 1", "screen").contains("widgets: [Defend] [Swap] [Close]"))
        assertEquals(PlayerCloneEntity.CloneBehavior.DEFEND_SELF, clone.getCloneBehavior())
        val cloneX = clone.x
        run("click Swap", "tick 1")
        assertEquals(listOf(cloneX, 5.5), listOf(steve.x, clone.x))
    }
}

/** A player, Steve, at the machines and crafting blocks he places, acting through console lines. */
abstract class MachineSession {

    private val output = ByteArrayOutputStream()
    protected val launcher = Launcher.boot(true, null, PrintStream(output, true))
    /**
     * Joined in the field initializer after launcher, so every test starts with Steve present and
     * the console acting for him.
     */
    protected val steve = launcher.join("Steve")

    /**
     * JUnit makes a new instance for each test by default, so each test has its own launcher, and
     * this shuts it down.
     */
    @AfterEach
    fun stop() = launcher.shutdown()

    protected fun run(vararg lines: String) = lines.forEach(launcher::run)

    // What the console prints for these lines.
    protected fun shown(vararg lines: String): String {
        // Reset first, so only the text printed for these lines is returned.
        output.reset()
        run(*lines)
        return output.toString()
    }

    // A click on each menu slot in turn: a stack is picked up from one slot and put down in the next.
    protected fun clicks(vararg slots: Int) = slots.forEach { launcher.run("clickslot $it") }

    // The machine at 3 64 0 beside a coal generator at 2 64 0 burning a coal the player put in through its menu;
    // the inventory is empty again after, so the items given next fill the hotbar (menu slots 27, 28, ...).
    protected fun powered(machine: String) = run("give coal_generator", "place 2 64 0", "give $machine", "place 3 64 0",
        "give coal", "useon 2 64 0", "clickslot 27", "clickslot 36", "esc")

    // The menu slots the open screen shows filled.
    protected fun filledSlots(): List<Int> =
        Regex("(\\d+)=\\d+x ").findAll(shown("screen").substringAfter("slots: ")).map { it.groupValues[1].toInt() }.toList()

    /**
     * single fails unless exactly one stack of the item is in the inventory.
     */
    protected fun held(item: Item): ItemStack = steve.inventory.items.single { it.`is`(item) }

    /**
     * Gives an id in the mod's namespace, such as geneticscompoundvedition:fast_eater, for
     * comparing with genes read back from items.
     */
    protected fun gene(path: String) = ResourceLocation("geneticscompoundvedition", path)
}
