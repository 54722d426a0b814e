/*
 * Tests genes that change mob behaviour. A Frenzied zombie attacks a pig, a pig turns toward a
 * Follower, a web traps an attacker of a Web Defense holder, and a Fast Pollinator bee gathers
 * nectar sooner. Most genes reach the mob through injectGene, which draws blood with a syringe,
 * edits the held syringe and injects it back. Each test boots its own launcher and reads results
 * from the overworld's entities and blocks.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.animal.Bee
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class MobGenesTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    /**
     * Returns the first overworld entity of the given type, cast to Mob. It throws if there is
     * none or if it is not a Mob.
     */
    private fun mob(type: EntityType<*>): Mob = launcher.server.overworld().allEntities.first { it.type == type } as Mob

    // The metal syringe draws the nearest mob's blood and injects it back; the blood purifier's and the plasmid
    // injector's part (clean blood carrying the gene) is done on the held syringe.
    // Steve's client starts tracking the mob (a tick after it spawns) before it carries the gene.
    private fun injectGene(steve: ServerPlayer, mob: String, gene: ResourceKey<Gene>) {
        launcher.tick(1)
        launcher.run("give geneticscompoundvedition:metal_syringe")
        // The first use draws the mob's blood into the held metal syringe.
        launcher.run("useat $mob")
        SyringeItem.setContaminated(steve.mainHandItem, false)
        // Adds the gene's holder from the level's registries; the !! fails the test if the key is
        // not registered.
        SyringeItem.addGene(steve.mainHandItem, ModGenes.getHolder(gene, steve.level().registryAccess())!!)
        // The second use injects the edited blood back into the same mob.
        launcher.run("useat $mob")
    }

    @Test
    fun `a zombie given the Frenzied gene by syringe attacks the pig beside it`() {
        val steve = launcher.join("Steve")
        launcher.run("spawn minecraft:zombie 5 64 0")
        launcher.run("spawn minecraft:pig 6 64 0")
        injectGene(steve, "minecraft:zombie", ModGenes.FRENZIED)
        launcher.tick(2)
        val pig = mob(EntityType.f_20510_)
        // The zombie's target must be this very pig object, not just any pig.
        assertSame(pig, mob(EntityType.f_20501_).target)
        assertTrue(pig.health < pig.maxHealth)
    }

    @Test
    fun `a mob turns to follow the holder of the Follower gene`() {
        launcher.join("Steve")
        launcher.run("spawn minecraft:pig ~5 ~ ~")
        launcher.run("/playergene give geneticscompoundvedition:follower Steve")
        // Two ticks let the gene act on the nearby pig.
        launcher.tick(2)
        // Path finding moves nothing here: the goal shows in the pig's head turned to Steve, to the west.
        assertEquals(90f, mob(EntityType.f_20510_).yHeadRot, 0.01f)
    }

    @Test
    fun `a web catches whoever attacks a Web Defense holder and goes after its duration`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:web_defense Steve")
        launcher.run("spawn minecraft:zombie ~1 ~ ~")
        injectGene(steve, "minecraft:zombie", ModGenes.FRENZIED)
        launcher.tick(2)
        // The web is expected at the block where the attacking zombie stands.
        val web = mob(EntityType.f_20501_).blockPosition()
        assertTrue(steve.health < steve.maxHealth)
        assertTrue(launcher.server.overworld().getBlockState(web).`is`(ModBlocks.WEB_DEFENSE.get()))
        // The gene is removed first; then, after the configured web duration in ticks, the web
        // block must be air again.
        launcher.run("/playergene remove geneticscompoundvedition:web_defense Steve")
        launcher.tick(ServerConfig.CONFIG.webDefenseDuration.get())
        assertTrue(launcher.server.overworld().getBlockState(web).isAir)
    }

    @Test
    fun `a bee given the Fast Pollinator gene by syringe gathers nectar in half the time`() {
        val steve = launcher.join("Steve")
        // Two bees at x 3, each with a poppy at x 4 beside it, six blocks apart in z.
        for (z in listOf(0, 6)) {
            launcher.run("spawn minecraft:bee 3 64 $z")
            launcher.server.overworld().setBlock(BlockPos(4, 64, z), Blocks.POPPY.defaultBlockState(), 3)
        }
        // The syringe takes the nearest bee, which is the one at z 0.
        injectGene(steve, "minecraft:bee", ModGenes.FAST_POLLINATOR)
        launcher.tick(250)
        // Sorting by z puts the injected bee first; the destructuring needs at least two bees.
        val (fast, plain) = launcher.server.overworld().allEntities.filterIsInstance<Bee>().sortedBy { it.z }
        assertTrue(fast.hasNectar())
        assertFalse(plain.hasNectar())
    }
}
