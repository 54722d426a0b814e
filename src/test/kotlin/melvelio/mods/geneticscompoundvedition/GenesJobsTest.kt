package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import net.minecraft.world.item.Items
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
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
        output.reset()
        launcher.run("use")
        assertTrue(steve.offhandItem.isEmpty)
        assertEquals(1, steve.inventory.items.filter { it.`is`(Items.INK_SAC) }.sumOf { it.count })
        val read = output.toString().lines()
        assertEquals(1, read.count { it.contains("Created ink from glass bottle!") }, output.toString())
        assertFalse(read.any { it.contains("cooldown") }, output.toString())
    }
}
