/*
 * Tests two movement changes. An intangible player must walk through a two-block stone wall, and a
 * Web Walker must cross cobwebs much faster than without the gene. Each test boots its own
 * launcher, walks Steve east by holding forward and compares his x position.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class MixinMovementTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `an intangible player walks through a stone wall`() {
        val steve = launcher.join("Steve")
        launcher.run("give minecraft:stone 2")
        // The two stones stacked at x 2 make a wall Steve cannot step over.
        launcher.run("place 2 64 0")
        launcher.run("place 2 65 0")
        launcher.run("/compoundv give Steve intangible")
        launcher.run("press activate_power")
        // Faces Steve east along the x axis, toward the wall.
        launcher.run("look 10 ~ 0.5")
        launcher.run("hold forward")
        launcher.run("tick 30")
        // x is read before the power ends, so only the walk through the wall counts.
        val x = steve.x
        launcher.run("press activate_power")
        // The wall block covers x 2 to 3, so any x above 3 is beyond it.
        assertTrue(x > 3.0, "Steve is past the wall at x $x")
    }

    @Test
    fun `a Web Walker crosses cobwebs at full speed, where he was slowed without the gene`() {
        val steve = launcher.join("Steve")
        launcher.run("give minecraft:cobweb 12")
        // A 12-block row of cobwebs along x, longer than either 20-tick walk.
        for (x in 1..12) launcher.run("place $x 64 0")
        launcher.run("look 20 ~ 0.5")
        launcher.run("hold forward")
        launcher.run("tick 20")
        // Distance covered in 20 ticks of webs without the gene, measured from the start x of 0.5.
        val slowed = steve.x - 0.5
        launcher.run("/playergene give geneticscompoundvedition:web_walker Steve")
        val start = steve.x
        launcher.run("tick 20")
        // Over the next 20 ticks the gene must at least triple that distance.
        assertTrue(steve.x - start > 3 * slowed, "20 ticks in webs: ${steve.x - start} blocks with the gene, $slowed without")
    }
}
