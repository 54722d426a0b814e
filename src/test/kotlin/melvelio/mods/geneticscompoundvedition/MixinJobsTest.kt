/*
 * Tests two changes to core entity behaviour. Stop Time must hold a zombie's tick count and
 * position, even against a push and a direct move, and release it when ended from another
 * dimension. Fast Eater must halve eating time. Each test boots its own launcher, joins Steve,
 * drives him with commands and ticks and reads entity state directly.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class MixinJobsTest {

    /**
     * Launcher output goes to an in-memory stream that nothing reads. JUnit makes a new instance
     * for each test by default, so each test boots its own launcher.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `Stop Time freezes a zombie in range until it is released`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve stop_time")
        launcher.run("spawn zombie")
        val zombie = launcher.server.overworld().allEntities.single { it.type == EntityType.f_20501_ }
        launcher.run("press activate_power")
        // One tick lets the stop take hold before the baseline tick count and position are read.
        launcher.tick(1)
        val ticks = zombie.tickCount
        val at = zombie.position()
        // Both a velocity and a direct 2-block move are applied. After 5 ticks the zombie must be
        // back at its recorded spot with an unchanged tick count.
        zombie.deltaMovement = Vec3(0.5, 0.0, 0.0)
        zombie.setPos(at.x + 2.0, at.y, at.z)
        launcher.tick(5)
        assertEquals(ticks, zombie.tickCount)
        assertEquals(listOf(at.x, at.y, at.z), listOf(zombie.x, zombie.y, zombie.z))
        // Its user goes to another dimension: a zombie at the same spot there keeps moving, and
        // ending the stop from there still releases the first zombie, for the client too.
        val pocket = launcher.server.getLevel(PocketDimensionRegistry.POCKET_DIMENSION_KEY)!!
        // A block at y 63 gives Steve something to stand on at his arrival spot in the pocket
        // dimension.
        pocket.setBlock(BlockPos(0, 63, 0), Blocks.f_50069_.defaultBlockState(), 3)
        steve.teleportTo(pocket, 0.5, 64.0, 0.5, 0f, 0f)
        launcher.run("spawn zombie")
        launcher.tick(2)
        // Only the zombie spawned in the pocket level is looked up, so the check is on the new
        // one.
        assertFalse(TimeStopManager.isFrozen(pocket.allEntities.single { it.type == EntityType.f_20501_ }.uuid))
        launcher.run("press activate_power")
        launcher.tick(2)
        // The first zombie is checked in the overworld after the stop was ended from the pocket
        // dimension.
        assertTrue(zombie.tickCount > ticks, "the zombie ticks again once time resumes")
        assertFalse(TimeStopManager.isFrozen(zombie.uuid))
    }

    @Test
    fun `Fast Eater finishes a meal in half the ticks of a vanilla meal`() {
        val steve = launcher.join("Steve")
        // Food 4 leaves room to eat. Two porkchops at 8 food each bring it to 4 + 8 + 8 = 20, the
        // value asserted at the end.
        steve.foodData.foodLevel = 4
        launcher.run("give cooked_porkchop 2")
        val vanilla = ticksToEat(steve)
        launcher.run("/playergene give geneticscompoundvedition:fast_eater Steve")
        val fast = ticksToEat(steve)
        // 32 ticks is the vanilla eating time, so the gene must give 16.
        assertEquals(32, vanilla)
        assertEquals(vanilla / 2, fast)
        assertEquals(20, steve.foodData.foodLevel)
    }

    /**
     * Starts eating and counts ticks until the player stops using the item. The 100-tick cap ends
     * the loop if eating never finishes, so the count assertion fails instead of the test hanging.
     */
    private fun ticksToEat(player: ServerPlayer): Int {
        launcher.run("use hold")
        var ticks = 0
        while (player.isUsingItem && ticks < 100) {
            launcher.tick(1)
            ticks++
        }
        return ticks
    }
}
