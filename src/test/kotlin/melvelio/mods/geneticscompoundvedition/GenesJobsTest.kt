/*
 * Gives Steve one player gene at a time with /playergene and checks its effect through play:
 * console lines move, use, eat, chat and press keys, and ticks let the gene act before each
 * assertion. The helpers wrap the common steps: gene gives a gene by name, count totals stacks of
 * an item, entities filters the overworld's entities by class and by an optional type, and eat
 * holds use until a meal ends. Some checks read the client's copy of the world or the player
 * through Minecraft.getInstance. output captures the console text for the message checks.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.client.Minecraft
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The player genes, one test each, acting on their holder as a player plays.
class GenesJobsTest {

    private val output = ByteArrayOutputStream()
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `Ink Maker turns the glass bottle in the offhand into one ink sac on a click, in a young world too`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:ink_maker Steve")
        launcher.run("give glass_bottle")
        launcher.run("swap")
        // Cleared so that only the messages from this one click are counted.
        output.reset()
        launcher.run("use")
        assertTrue(steve.offhandItem.isEmpty)
        assertEquals(1, steve.inventory.items.filter { it.`is`(Items.INK_SAC) }.sumOf { it.count })
        val read = output.toString().lines()
        // The whole output is the failure message, so a failed check shows everything that was
        // printed.
        assertEquals(1, read.count { it.contains("Created ink from glass bottle!") }, output.toString())
        assertFalse(read.any { it.contains("cooldown") }, output.toString())
    }

    /**
     * Always targets the player named Steve, so only tests that join Steve can use it.
     */
    private fun gene(name: String) = launcher.run("/playergene give geneticscompoundvedition:$name Steve")

    private fun count(player: ServerPlayer, item: Item) = player.inventory.items.filter { it.`is`(item) }.sumOf { it.count }

    /**
     * A null type keeps every entity of class T; otherwise the entity type must match as well.
     */
    private inline fun <reified T : Entity> entities(type: EntityType<*>? = null) =
        launcher.server.overworld().allEntities.filterIsInstance<T>().filter { type == null || it.type == type }

    // Eats one of the item, holding use until the meal is done.
    private fun eat(player: ServerPlayer, item: String) {
        launcher.run("give $item")
        launcher.run("use hold")
        // Ticks only while the item is still in use, so the meal's end stops the ticking, and the
        // loop never adds more than 60 ticks.
        repeat(60) { if (player.isUsingItem) launcher.tick(1) }
    }

    @Test
    fun `Flight lets its holder fly, and taking the gene takes the flight back`() {
        val steve = launcher.join("Steve")
        gene("flight")
        // One tick lets the gene apply its ability before the check; the same is done after the
        // gene is removed.
        launcher.tick(1)
        assertTrue(steve.abilities.mayfly)
        launcher.run("/playergene remove geneticscompoundvedition:flight Steve")
        launcher.tick(1)
        assertFalse(steve.abilities.mayfly)
    }

    @Test
    fun `No Hunger fills the food bar`() {
        val steve = launcher.join("Steve")
        // Starting at 4 makes the refill to 20 within one tick visible.
        steve.foodData.foodLevel = 4
        gene("no_hunger")
        launcher.tick(1)
        assertEquals(20, steve.foodData.foodLevel)
    }

    @Test
    fun `Mob Sight gives night vision and shows its holder every mob glowing`() {
        val steve = launcher.join("Steve")
        launcher.run("spawn minecraft:zombie ~3 ~ ~")
        gene("mob_sight")
        launcher.tick(20)
        assertTrue(steve.hasEffect(MobEffects.NIGHT_VISION))
        val zombie = entities<Mob>(EntityType.f_20501_).single()
        // The glow is checked on the client's entity found by the server zombie's id, where the
        // holder sees it.
        assertTrue(Minecraft.getInstance().level!!.getEntity(zombie.id)!!.isCurrentlyGlowing)
    }

    @Test
    fun `Item Magnet pulls in items dropped out of reach but leaves syringes, as their hover text says`() {
        val steve = launcher.join("Steve")
        gene("item_magnet")
        launcher.run("give diamond 3")
        launcher.run("drop 3")
        launcher.run("give geneticscompoundvedition:syringe")
        output.reset()
        launcher.run("tooltip")
        // The tooltip command prints the syringe's hover text, and that text includes the magnet
        // exclusion line.
        assertTrue(output.toString().contains("Not pulled by your Item Magnet gene"), output.toString())
        launcher.run("drop")
        // After 39 ticks every dropped item is still more than 2 blocks away. Two ticks later the
        // 3 stacked items have been taken, and the syringe is the only item entity left.
        launcher.tick(39)
        assertTrue(entities<ItemEntity>().all { it.distanceTo(steve) > 2.0 })
        launcher.tick(2)
        assertEquals(3, count(steve, Items.f_42415_))
        assertTrue(entities<ItemEntity>().single().item.`is`(ModItems.SYRINGE.get()))
    }

    @Test
    fun `Wall Climbing climbs the wall its holder walks into`() {
        val steve = launcher.join("Steve")
        launcher.run("give minecraft:stone 3")
        // A stone column three blocks high, at x 2 from y 64 to 66, stands in the walking path.
        for (y in 64..66) launcher.run("place 2 $y 0")
        gene("wall_climbing")
        launcher.run("look 10 ~ 0.5")
        launcher.run("hold forward")
        launcher.tick(20)
        // Being above 65 means Steve climbed more than a block up the wall.
        assertTrue(steve.y > 65.0, "Steve is at y ${steve.y}")
    }

    @Test
    fun `Iron Stomach keeps rotten flesh from giving hunger`() {
        val steve = launcher.join("Steve")
        // An empty food bar lets the player eat, because a full bar refuses food.
        steve.foodData.foodLevel = 0
        gene("iron_stomach")
        repeat(3) { eat(steve, "rotten_flesh") }
        assertFalse(steve.hasEffect(MobEffects.HUNGER))
        launcher.run("/playergene remove geneticscompoundvedition:iron_stomach Steve")
        steve.foodData.foodLevel = 0
        // Eats at most four times and stops once Hunger appears. At 4 in 5 meals, the chance that
        // all four meals miss is 0.2^4 = 0.0016.
        repeat(4) { if (!steve.hasEffect(MobEffects.HUNGER)) eat(steve, "rotten_flesh") }
        assertTrue(steve.hasEffect(MobEffects.HUNGER), "without the gene rotten flesh gives hunger (4 in 5 meals)")
    }

    @Test
    fun `Swift Learner doubles the experience of a zombie's orb that its holder takes by touch`() {
        val steve = launcher.join("Steve")
        gene("swift_learner")
        launcher.run("spawn minecraft:zombie ~1 ~ ~")
        // At 1 health a single attack kills the zombie, which leaves exactly one orb.
        entities<LivingEntity>(EntityType.f_20501_).single().health = 1f
        launcher.run("attack minecraft:zombie")
        val orb = entities<ExperienceOrb>().single()
        // The value is read before pickup because the orb is removed once it is taken.
        val value = orb.value
        launcher.tick(1)
        assertTrue(orb.isRemoved)
        // Steve starts with no experience, so the total is just what the pickup gave: an orb worth
        // 3 would give 6.
        assertEquals(2 * value, steve.totalExperience)
    }

    @Test
    fun `Emerald Heart gives an emerald for a chat message, once in five minutes`() {
        val steve = launcher.join("Steve")
        gene("emerald_heart")
        launcher.run("chat hello")
        // The second message falls inside the five-minute wait and gives nothing.
        launcher.run("chat again")
        assertEquals(1, count(steve, Items.EMERALD))
    }

    @Test
    fun `the Teleport key takes its holder to the spot he looks at`() {
        val steve = launcher.join("Steve")
        gene("teleport")
        launcher.run("look 10.5 64 0.5")
        launcher.run("press teleport")
        // Being past x 9 means Steve reached the spot he looked at, near x 10.5.
        assertTrue(steve.x > 9.0, "Steve is at x ${steve.x}")
    }

    @Test
    fun `the Teleport key under a ceiling leaves its holder standing below it`() {
        val steve = launcher.join("Steve")
        gene("teleport")
        launcher.run("give stone")
        // The stone at y 67 is the ceiling. Steve's head top, his y plus his bounding box height,
        // must end at or below its underside at 67.
        launcher.run("place 0 67 2")
        launcher.run("look 0.5 67 2.5")
        launcher.run("press teleport")
        assertTrue(steve.y + steve.bbHeight <= 67.0, "Steve's head is at ${steve.y + steve.bbHeight}")
    }

    @Test
    fun `the Dragon's Breath key shoots a dragon fireball into the zombie its holder looks at`() {
        launcher.join("Steve")
        gene("dragons_breath")
        launcher.run("spawn minecraft:zombie 6 64 0.5")
        launcher.run("look minecraft:zombie")
        launcher.run("press dragons_breath")
        launcher.tick(10)
        val zombie = entities<LivingEntity>(EntityType.f_20501_).single()
        // The zombie must be exactly 6 below full health after the 10 ticks.
        assertEquals(zombie.maxHealth - 6f, zombie.health)
    }

    // The host scales a walking input longer than 1 back to 1, so the doubled input shows at a sneak.
    @Test
    fun `Water Affinity doubles its holder's sneaking speed in water`() {
        val steve = launcher.join("Steve")
        for (x in 0..5) {
            launcher.run("give water_bucket")
            // Each bucket is emptied into y 63 at x 0 to 5, so the water lies under Steve's path,
            // and the empty bucket is dropped before the next one is given.
            launcher.run("useon $x 63 0")
            launcher.run("drop")
        }
        launcher.run("look 20 ~ 0.5")
        launcher.run("sneak on")
        launcher.run("hold forward")
        // Five ticks let the speed settle before the 10 measured ticks; the same is done after the
        // gene is given.
        launcher.tick(5)
        val plain = steve.x
        launcher.tick(10)
        val plainDistance = steve.x - plain
        gene("water_affinity")
        launcher.tick(5)
        val start = steve.x
        launcher.tick(10)
        // A doubled speed would give twice the distance, and 1.8 leaves some margin: 0.5 blocks
        // without the gene needs more than 0.9 with it.
        assertTrue(steve.x - start > 1.8 * plainDistance, "10 ticks in water: ${steve.x - start} blocks with the gene, $plainDistance without")
    }

    @Test
    fun `a player clone given Placid by syringe lets go of the player who hit it`() {
        val steve = launcher.join("Steve")
        launcher.run("spawn geneticscompoundvedition:player_clone ~2 ~ ~")
        launcher.tick(1)
        launcher.run("give geneticscompoundvedition:metal_syringe")
        // The first use draws the clone's blood. The stack is then marked clean and given Placid
        // directly, so the second use injects Placid into the clone.
        launcher.run("useat geneticscompoundvedition:player_clone")
        SyringeItem.setContaminated(steve.mainHandItem, false)
        SyringeItem.addGene(steve.mainHandItem, ModGenes.getHolder(ModGenes.PLACID, steve.level().registryAccess())!!)
        launcher.run("useat geneticscompoundvedition:player_clone")
        launcher.run("attack geneticscompoundvedition:player_clone")
        launcher.tick(2)
        assertNull(entities<Mob>().single().target)
    }

    @Test
    fun `genes are kept over death, and act on the respawned player`() {
        launcher.join("Steve")
        gene("flight")
        // kill and respawn replace the server player object, so the new player is fetched again.
        launcher.currentPlayer().kill()
        launcher.run("respawn")
        val back = launcher.currentPlayer()
        launcher.tick(1)
        assertTrue(GenesData.hasGene(back, ModGenes.FLIGHT))
        assertTrue(back.abilities.mayfly)
        // The client's own player also reports the gene after the respawn.
        assertTrue(GenesData.hasGene(Minecraft.getInstance().player!!, ModGenes.FLIGHT))
    }
}
