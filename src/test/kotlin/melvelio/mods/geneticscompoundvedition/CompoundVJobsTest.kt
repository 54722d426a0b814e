package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class CompoundVJobsTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `the power key uses the power, and the secondary key without a secondary power says so`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        launcher.run("press jump")
        launcher.run("press activate_power")
        assertEquals(1, CompoundVData.getCompoundVData(steve).totalUsageCount)
        launcher.run("press secondary_power")
        assertTrue(steve.receivedMessages.any { it.string == "You don't have a secondary power!" })
    }
}
