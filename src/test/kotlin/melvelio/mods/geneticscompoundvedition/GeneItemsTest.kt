/*
 * Exercises the mod's items in a booted game: blood syringes drawn and injected on a player and a
 * mob, thrown syringes picked up, the anti-field orb, and the hover text of each gene item. blood
 * and genes build syringe NBT as text that is appended to /give, so a test can hand over a syringe
 * already holding any entity's blood and gene sets. Console lines act for Steve, and tooltip reads
 * their printed output back from output. pig spawns the one living entity the gene checks act on.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.item.components.SpecificEntityItemComponent
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GeneItemsTest {

    private val output = ByteArrayOutputStream()
    /**
     * Captures everything the launcher prints; tooltip clears it before each read, so only the
     * latest lines are searched.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    // The NBT of a syringe holding the entity's blood, clean unless said otherwise.
    private fun blood(entity: Entity, more: String = ""): String {
        val (m, l) = entity.uuid.let { it.mostSignificantBits to it.leastSignificantBits }
        // Each 64-bit half becomes two ints, high 32 bits first, giving the four-int UUID array: a
        // most-significant half of 0x0000000100000002 gives 1, then 2. The more text goes in
        // before the closing brace, so it must begin with a comma.
        return "{geneticscompoundvedition_specific_entity_uuid:[I;${(m shr 32).toInt()},${m.toInt()},${(l shr 32).toInt()},${l.toInt()}]$more}"
    }

    /**
     * For example, genes("gene_set", "flight") gives
     * ,geneticscompoundvedition_gene_set:["geneticscompoundvedition:flight"], which is ready to
     * follow the UUID inside blood.
     */
    private fun genes(key: String, vararg ids: String) = ",geneticscompoundvedition_$key:[" + ids.joinToString(",") { "\"geneticscompoundvedition:$it\"" } + "]"

    private fun pig(): LivingEntity {
        launcher.run("spawn minecraft:pig 1 64 0")
        // single throws unless exactly one entity of that type exists, so a test may spawn only
        // one such entity.
        return launcher.server.overworld().allEntities.single { it.type == EntityType.f_20510_ } as LivingEntity
    }

    private fun tooltip(slot: Int = -1): String {
        output.reset()
        launcher.run(if (slot < 0) "tooltip" else "tooltip $slot")
        // A negative slot asks for the held item's tooltip. The result is the text after the
        // marker on the first printed line that has it.
        return output.toString().lines().first { "tooltip: " in it }.substringAfter("tooltip: ")
    }

    @Test
    fun `a syringe draws its user's blood contaminated, and injected back it poisons`() {
        val steve = launcher.join("Steve")
        launcher.run("give geneticscompoundvedition:syringe")
        // The first use, with an empty syringe, draws the user's own blood; the second use injects
        // it back.
        launcher.run("use")
        val syringe = steve.mainHandItem
        assertEquals(steve.uuid, SpecificEntityItemComponent.getEntityUuid(syringe))
        assertTrue(SyringeItem.isContaminated(syringe))
        launcher.run("use")
        assertFalse(SyringeItem.hasBlood(steve.mainHandItem))
        assertTrue(steve.hasEffect(MobEffects.POISON))
    }

    @Test
    fun `clean blood injected back gives its plasmid genes and takes its anti-plasmid genes, but no gene whose required gene is missing`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:iron_stomach Steve")
        // The blood carries Steve's own UUID; gene_set lists the genes to add and antigene_set the
        // genes to take away.
        launcher.run("/give Steve geneticscompoundvedition:syringe" +
            blood(steve, genes("gene_set", "flight", "web_defense") + genes("antigene_set", "iron_stomach")))
        launcher.run("use")
        assertTrue(GenesData.hasGene(steve, ModGenes.FLIGHT))
        assertFalse(GenesData.hasGene(steve, ModGenes.IRON_STOMACH))
        assertFalse(GenesData.hasGene(steve, ModGenes.WEB_DEFENSE), "web defense needs web walker")
        assertFalse(SyringeItem.hasBlood(steve.mainHandItem))
    }

    @Test
    fun `a metal syringe gives a mob the genes of its own blood only, samples them with the mob outlined while held, and poisons it with contaminated blood`() {
        val steve = launcher.join("Steve")
        val pig = pig()
        launcher.run("/give Steve geneticscompoundvedition:metal_syringe" + blood(pig, genes("gene_set", "placid")))
        launcher.run("useat minecraft:pig")
        assertTrue(GenesData.hasGene(pig, ModGenes.PLACID))
        // This second syringe holds Steve's blood and goes to hotbar slot 1, which is selected
        // next.
        launcher.run("/give Steve geneticscompoundvedition:metal_syringe" + blood(steve, genes("gene_set", "follower")))
        launcher.run("hotbar 1")
        launcher.run("useat minecraft:pig")
        assertFalse(GenesData.hasGene(pig, ModGenes.FOLLOWER), "Steve's blood gives the pig nothing")
        launcher.run("hotbar 0")
        // The first syringe is empty after its injection, so this use draws the pig's blood, which
        // now holds Placid and is used for the poisoning below.
        launcher.run("useat minecraft:pig")
        assertTrue(pig.isCurrentlyGlowing)
        assertTrue(SyringeItem.getSampledGenes(steve.mainHandItem).any { it.`is`(ModGenes.PLACID) })
        launcher.run("useat minecraft:pig")
        assertTrue(pig.hasEffect(MobEffects.POISON))
        launcher.tick(1)
        assertFalse(pig.isCurrentlyGlowing, "the outline goes once the syringe is empty")
    }

    @Test
    fun `a thrown syringe hurts whoever picks it up and poisons when contaminated, a metal one does not`() {
        val steve = launcher.join("Steve")
        // Looking down at the block below keeps the dropped item at the player's feet; 41 ticks
        // outlast the 40-tick pickup delay of an item a player drops.
        launcher.run("look 0.5 60 0.5")
        launcher.run("give geneticscompoundvedition:metal_syringe")
        launcher.run("drop")
        launcher.tick(41)
        assertTrue(steve.inventory.items.any { it.`is`(ModItems.METAL_SYRINGE.get()) })
        assertEquals(20f, steve.health)
        launcher.run("give geneticscompoundvedition:syringe")
        launcher.run("hotbar 1")
        // The glass syringe is filled with Steve's own blood before it is thrown.
        launcher.run("use")
        launcher.run("drop")
        launcher.tick(41)
        assertTrue(steve.health < 20f)
        assertTrue(steve.hasEffect(MobEffects.POISON))
    }

    @Test
    fun `an anti-field orb switched on keeps the XP magnet gene off until it is switched off`() {
        launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:xp_magnet Steve")
        launcher.run("give geneticscompoundvedition:anti_field_orb")
        launcher.run("use")
        launcher.run("spawn minecraft:experience_orb 4 64 0")
        val orb = launcher.server.overworld().allEntities.single { it.type == EntityType.EXPERIENCE_ORB }
        launcher.tick(2)
        // With the orb on, the gene leaves the experience orb 4 blocks away alone for two ticks;
        // after the orb is switched off, the experience orb is removed.
        assertFalse(orb.isRemoved)
        launcher.run("use")
        launcher.tick(2)
        assertTrue(orb.isRemoved)
    }

    @Test
    fun `the hover text of the gene items shows their blood, contamination, entity, gene, DNA points and switch`() {
        launcher.join("Steve")
        val pigName = EntityType.f_20510_.description.string
        launcher.run("give geneticscompoundvedition:syringe")
        launcher.run("use")
        assertEquals("Syringe | Steve | Contaminated: purify it first", tooltip())
        val plasmidGene = "{geneticscompoundvedition_plasmid_gene:\"geneticscompoundvedition:flight\""
        // Plasmid points are shown out of 10, so 3 stored points read 3/10.
        listOf(
            "syringe{geneticscompoundvedition_gene_set:[\"geneticscompoundvedition:flight\"]}" to "Syringe | Gene: Flight",
            "dna_helix{geneticscompoundvedition_entity_type:\"minecraft:pig\",geneticscompoundvedition_gene:\"geneticscompoundvedition:placid\"}" to
                "DNA Helix | $pigName | Gene: Placid",
            "plasmid$plasmidGene,geneticscompoundvedition_plasmid_points:3}" to "Plasmid | Gene: Flight | 3/10",
            "plasmid" to "Plasmid | No gene set",
            "anti_plasmid$plasmidGene}" to "Anti-Plasmid | Gene: Flight",
            "anti_plasmid" to "Anti-Plasmid | No gene set",
        ).forEachIndexed { slot, (item, text) ->
            launcher.run("/give Steve geneticscompoundvedition:$item")
            // Each /give fills the next free slot after the syringe in slot 0, so the item at list
            // index i is read from slot i + 1.
            assertEquals(text, tooltip(slot + 1))
        }
        launcher.run("give geneticscompoundvedition:anti_field_orb")
        // The orb lands in slot 7, after the syringe and the six listed items, and selecting it
        // lets the default tooltip read it.
        launcher.run("hotbar 7")
        assertEquals("Anti-Field Orb | Inactive: use to switch on", tooltip())
        launcher.run("use")
        assertEquals("Anti-Field Orb | Active: your item and XP magnet genes are off", tooltip())
    }
}
