package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GeneticsJobsTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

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
}
