/*
 * Checks the gathering tools and one machine screen in a booted game: the metal syringe and the
 * scraper used on a pig or on another player, and the incubator's temperature setting after its
 * screen is reopened. Results are read back from Steve's inventory through the mod's item helpers,
 * and the screen text from captured console output.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.block.block_entity.IncubatorBlockEntity
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.EntityType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GeneticsJobsTest {

    private val output = ByteArrayOutputStream()
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `a metal syringe used on a pig draws its blood`() {
        val steve = launcher.join("Steve")
        launcher.run("spawn minecraft:pig 1 64 0")
        launcher.run("give geneticscompoundvedition:metal_syringe")
        launcher.run("useat minecraft:pig")
        val syringe = steve.inventory.items.first { it.`is`(ModItems.METAL_SYRINGE.get()) }
        assertTrue(SyringeItem.hasBlood(syringe))
    }

    @Test
    fun `the scraper used on a pig gives a pig's organic matter`() {
        val steve = launcher.join("Steve")
        launcher.run("spawn minecraft:pig 1 64 0")
        launcher.run("give geneticscompoundvedition:scraper")
        launcher.run("useat minecraft:pig")
        val matter = steve.inventory.items.first { it.`is`(ModItems.ORGANIC_MATTER.get()) }
        assertEquals(EntityType.f_20510_, EntityDnaItem.getEntityType(matter))
    }

    @Test
    fun `the scraper used on a player gives that player's organic matter`() {
        val alex = launcher.join("Alex")
        // Steve joins last and the console lines act for him, as the organic matter ending up in
        // his inventory shows.
        val steve = launcher.join("Steve")
        launcher.run("give geneticscompoundvedition:scraper")
        launcher.run("useat Alex")
        val matter = steve.inventory.items.first { it.`is`(ModItems.ORGANIC_MATTER.get()) }
        assertTrue(ItemNbtUtil.isPlayerOrganic(matter))
        // The matter records Alex, the target, and not Steve, the user.
        assertEquals(alex.uuid, ItemNbtUtil.getUuid(matter, ItemNbtUtil.KEY_SPECIFIC_ENTITY_UUID))
    }

    @Test
    fun `the incubator's screen opened again shows the temperature the machine holds`() {
        launcher.join("Steve")
        launcher.run("give geneticscompoundvedition:incubator")
        launcher.run("place 2 64 0")
        launcher.run("useon 2 64 0")
        // The button names the current setting, so clicking Normal temperature switches the
        // machine to low.
        launcher.run("click Normal temperature")
        launcher.tick(2)
        // The screen is closed and opened again, so its Low temperature label must come from the
        // machine's state, which the assertion also reads straight from the block entity.
        launcher.run("esc")
        launcher.run("useon 2 64 0")
        launcher.tick(2)
        launcher.run("screen")
        assertTrue((launcher.server.overworld().getBlockEntity(BlockPos(2, 64, 0)) as IncubatorBlockEntity).isLowTemp)
        // last takes the widgets line printed by the final screen command.
        assertTrue(output.toString().lines().last { "widgets:" in it }.contains("[Low temperature]"))
    }
}
