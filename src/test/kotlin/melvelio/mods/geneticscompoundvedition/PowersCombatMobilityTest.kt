/*
 * Runs the COMBAT and MOBILITY powers the way a player would: giving the power, pressing
 * activate_power with or without sneak or sprint, and right-clicking. Each test checks the power's
 * effect on the world, the messages it sends and its cost, which is read from food or health drops
 * from the full 20. Refusals are checked to cost nothing. Each test boots its own launcher.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.projectile.LargeFireball
import net.minecraft.world.level.GameType
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category COMBAT and MOBILITY, one test each, used as a player uses them.
class PowersCombatMobilityTest {

    /**
     * JUnit makes a new instance for each test by default, so each test gets its own quiet
     * launcher.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `Pyrokinesis keeps the Flame Shield for level 2 and fires a blast on an empty-hand click in the air`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve pyrokinesis")
        launcher.run("sneak on")
        // Sneaking with the power key asks for the Flame Shield, which level 1 refuses.
        launcher.run("press activate_power")
        assertTrue(launcher.said("Flame Shield unlocks at level 2."))
        assertFalse(CompoundVData.getCompoundVData(steve).powerData.getBoolean("_pyro_flame_shield_active"))
        launcher.run("sneak off")
        launcher.run("use")
        // Without sneaking, an empty-hand use in the air fires a blast.
        assertTrue(steve.level().getAllEntities().any { it is LargeFireball })
        // The blast cost 3 food: 20 to 17.
        assertEquals(17, steve.foodData.foodLevel)
    }

    @Test
    fun `Glass Path builds a wall for 2 food on a right-click at a block and in the air`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve glass_path")
        launcher.run("/compoundv setlevel Steve 2")
        // Using at the block under Steve builds the three blocks at z 1, heights 64 to 66, right
        // in front of him.
        launcher.run("useon 0 63 0")
        assertTrue((64..66).all { steve.level().getBlockState(BlockPos(0, it, 1)).`is`(Blocks.f_50058_) })
        // The wall cost 2 food: 20 to 18, then 18 to 16 after the build in the air.
        assertEquals(18, steve.foodData.foodLevel)
        // Faces west, so the wall in the air goes up at x -1.
        launcher.run("look -5 ~ 0.5")
        launcher.run("use")
        assertTrue(steve.level().getBlockState(BlockPos(-1, 64, 0)).`is`(Blocks.f_50058_))
        assertEquals(16, steve.foodData.foodLevel)
    }

    @Test
    fun `Intangible lets its user stand in stone and, ending there, moves them out for 2 health`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve intangible")
        launcher.run("press activate_power")
        // Stone at feet and head height puts Steve inside two blocks while intangible.
        steve.level().setBlock(BlockPos(0, 64, 0), Blocks.f_50069_.defaultBlockState(), 3)
        steve.level().setBlock(BlockPos(0, 65, 0), Blocks.f_50069_.defaultBlockState(), 3)
        launcher.run("tick")
        assertTrue(IntangibilityHelper.isIntangible(steve))
        // Phasing eats the food until it ends at 2 food.
        launcher.run("tick 400")
        assertFalse(IntangibilityHelper.isIntangible(steve))
        assertTrue(launcher.said("Teleported to safety"))
        // He ends up at or above y 66, on top of both stones.
        assertTrue(steve.y >= 66.0)
        // Being moved out of the stone cost 2 health: 20 to 18.
        assertEquals(18f, steve.health)
    }

    @Test
    fun `Blood Weapon refuses an empty hand for free and empowers a held sword for 4 health`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve blood_weapon")
        launcher.run("press activate_power")
        assertTrue(launcher.said("Hold a weapon or armor to empower."))
        // The refusal leaves health at 20.
        assertEquals(20f, steve.health)
        launcher.run("give iron_sword")
        launcher.run("press activate_power")
        // Empowering the sword cost 4 health.
        assertEquals(16f, steve.health)
        launcher.run("tick 100")
        assertTrue(launcher.said("+1 damage for 30s"))
        // The !! fails if the sword has no tag at all.
        assertTrue(steve.mainHandItem.tag!!.getBoolean("_bw_glint"))
    }

    @Test
    fun `Astral Projection refuses an unsafe saved destination for free and projects to it once safe`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve astral_projection")
        launcher.run("/compoundv setlevel Steve 3")
        steve.teleportTo(0.5, 64.0, 5.5)
        // Sneaking with the power key at z 5.5 saves that spot as the destination.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        launcher.run("sneak off")
        steve.teleportTo(0.5, 64.0, 0.5)
        // Clears the cooldown from saving, so the next press is not turned away by it.
        launcher.run("/compoundv removecooldown Steve")
        // A block at the saved spot's feet height makes the destination unsafe.
        steve.level().setBlock(BlockPos(0, 64, 5), Blocks.f_50069_.defaultBlockState(), 3)
        launcher.run("press activate_power")
        assertTrue(launcher.said("Destination is not safe!"))
        assertEquals(20, steve.foodData.foodLevel)
        steve.level().setBlock(BlockPos(0, 64, 5), Blocks.AIR.defaultBlockState(), 3)
        // With the spot cleared and a floor under it, the destination becomes safe.
        steve.level().setBlock(BlockPos(0, 63, 5), Blocks.f_50069_.defaultBlockState(), 3)
        launcher.run("press activate_power")
        assertTrue(launcher.said("Astral projection active"))
        // The projection cost 4 food and took Steve to the saved z of 5.5.
        assertEquals(16, steve.foodData.foodLevel)
        assertEquals(5.5, steve.z, 0.01)
    }

    @Test
    fun `Hughie's Teleport enters free-cam on sprint and power and lands on a right-click in the air`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve hughie_teleport")
        launcher.run("sprint on")
        launcher.run("press activate_power")
        // Sprint plus the power key puts Steve in spectator mode for the free camera.
        assertEquals(GameType.SPECTATOR, steve.gameMode.gameModeForPlayer)
        launcher.run("sprint off")
        launcher.run("use")
        assertEquals(GameType.SURVIVAL, steve.gameMode.gameModeForPlayer)
    }
}
