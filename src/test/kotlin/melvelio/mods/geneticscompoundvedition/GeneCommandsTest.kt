/*
 * Drives the /playergene command through a booted game launcher with Steve joined as its target,
 * and checks the give, remove and removeall forms against what GenesData reports. JUnit 5 makes a
 * new class instance for each test by default, so each test boots its own launcher in the field
 * initializer, and the @AfterEach shuts it down. Console output goes to an in-memory stream that
 * is never read.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GeneCommandsTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `playergene give gives the player the gene`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:flight Steve")
        assertTrue(GenesData.hasGene(steve, ModGenes.FLIGHT))
        // The last chat line Steve received is the command's feedback, which names the gene by its
        // display name.
        assertEquals("Gave gene Flight to Steve", steve.receivedMessages.last().string)
    }

    @Test
    fun `playergene remove takes the gene away`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:flight Steve")
        launcher.run("/playergene remove geneticscompoundvedition:flight Steve")
        assertFalse(GenesData.hasGene(steve, ModGenes.FLIGHT))
    }

    @Test
    fun `playergene removeall takes every gene away`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:flight Steve")
        launcher.run("/playergene give geneticscompoundvedition:no_hunger Steve")
        launcher.run("/playergene removeall Steve")
        assertTrue(GenesData.getGeneHolders(steve).isEmpty())
    }

    @Test
    fun `an unknown gene is an error and gives nothing`() {
        val steve = launcher.join("Steve")
        launcher.run("/playergene give geneticscompoundvedition:no_such_gene Steve")
        // A gene id the registry does not know ends in the game's generic command failure text,
        // and no gene is added at all.
        assertEquals("An unexpected error occurred trying to execute that command", steve.receivedMessages.last().string)
        assertTrue(GenesData.getGeneHolders(steve).isEmpty())
    }
}
