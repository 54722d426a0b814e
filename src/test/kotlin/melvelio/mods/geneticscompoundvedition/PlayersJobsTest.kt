/*
 * Tests that with two players joined, commands act for the current one. Steve's key press counts
 * on his own power data and sends Alex no refusal, and Steve's usage count and gene survive
 * leaving and joining again.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class PlayersJobsTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `with two players the power key acts for the current one, whose power and genes stay over leave and join`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        launcher.run("/playergene give geneticscompoundvedition:flight Steve")
        // Alex joins last; switch then makes Steve the player the key presses act for.
        val alex = launcher.join("Alex")
        launcher.run("switch Steve")
        launcher.run("press jump")
        launcher.run("press activate_power")
        // A usage count of 1 shows the power key reached Steve's power.
        assertEquals(1, CompoundVData.getCompoundVData(steve).totalUsageCount)
        // Alex has no power, so a refusal message for him would mean the press was sent for the
        // wrong player.
        assertTrue(alex.receivedMessages.none { it.string == "You don't have a power!" })
        launcher.run("leave")
        // Rejoining returns a new player object, and both checks read their data from it.
        val back = launcher.join("Steve")
        assertEquals(1, CompoundVData.getCompoundVData(back).totalUsageCount)
        assertTrue(GenesData.hasGene(back, ModGenes.FLIGHT))
    }
}
