package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.EntityTrackerClientData
import net.minecraft.core.BlockPos
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.CropBlock
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category UTILITY, one test each, used as a player uses them.
class PowersUtilityTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    private fun Launcher.said(text: String) = currentPlayer().receivedMessages.any { it.string.contains(text) }

    @Test
    fun `Time Travel makes a bubble of the past, takes its user in, and on return copies a block he broke there to the real world`() {
        val steve = launcher.join("Traveller")
        launcher.run("/compoundv give Traveller time_travel")
        launcher.run("press activate_power")
        launcher.run("press activate_power")
        assertEquals(TemporalDimensionRegistry.getTemporalWorld(launcher.server), steve.level())
        launcher.run("break 2 63 0")
        val overworld = launcher.server.overworld()
        assertFalse(overworld.getBlockState(BlockPos(2, 63, 0)).isAir)
        launcher.run("press activate_power")
        assertEquals(overworld, steve.level())
        assertTrue(overworld.getBlockState(BlockPos(2, 63, 0)).isAir)
    }

    @Test
    fun `Entity Tracker lists the zombie nearby for 1 food and its client tracks it`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve entity_tracker")
        launcher.run("spawn minecraft:zombie 3.5 64 0.5")
        launcher.run("press activate_power")
        assertTrue(launcher.said("Detected 1 entities (range 16.0)."))
        assertTrue(launcher.said("(3.0m)"))
        val zombie = steve.level().getAllEntities().first { it.type == EntityType.f_20501_ }
        assertTrue(EntityTrackerClientData.isEntityTracked(zombie.uuid))
        assertEquals(19, steve.foodData.foodLevel)
    }

    @Test
    fun `Food Enjoyer cuts its user's exhaustion every second, and its bonus adds 3 food to a meal`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve food_enjoyer")
        steve.causeFoodExhaustion(3f)
        launcher.run("tick 20")
        assertEquals(2.4f, steve.foodData.exhaustionLevel, 0.01f)
        steve.foodData.foodLevel = 10
        launcher.run("give bread")
        launcher.run("press activate_power")
        launcher.run("use")
        assertEquals(18, steve.foodData.foodLevel)
    }

    @Test
    fun `Glowing Eyes gives its user night vision and makes him glow`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve glowing_eyes")
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.NIGHT_VISION) && steve.isCurrentlyGlowing)
    }

    @Test
    fun `Green Thumb at level 5 grows the wheat beside its user to full age in 10 s`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve green_thumb")
        launcher.run("/compoundv setlevel Steve 5")
        launcher.run("give farmland")
        launcher.run("place 1 64 0")
        launcher.run("give wheat_seeds")
        launcher.run("useon 1 64 0")
        launcher.run("press activate_power")
        launcher.run("tick 200")
        assertEquals(7, steve.level().getBlockState(BlockPos(1, 65, 0)).getValue(CropBlock.AGE))
    }

    @Test
    fun `Hydrokinesis refuses out of water, and in water lets its user breathe and dash along his look`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve hydrokinesis")
        launcher.run("press activate_power")
        assertTrue(launcher.said("You must be in water."))
        launcher.run("give water_bucket")
        launcher.run("useon 0 63 0")
        launcher.run("look 20 ~ 0.5")
        launcher.run("press activate_power")
        assertTrue(steve.hasEffect(MobEffects.WATER_BREATHING))
        launcher.run("tick 5")
        assertTrue(steve.x > 2.0)
        assertEquals(18, steve.foodData.foodLevel)
    }

    @Test
    fun `Invisibility takes off its user's armour and hides him after a second, and gives the armour back when it ends`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve invisibility")
        launcher.run("give iron_boots")
        launcher.run("use")
        launcher.run("press activate_power")
        assertTrue(steve.getItemBySlot(EquipmentSlot.FEET).isEmpty)
        // The fade-in takes a second of wall-clock time.
        launcher.run("wait 1.1")
        assertTrue(steve.hasEffect(MobEffects.INVISIBILITY))
        launcher.run("press activate_power")
        assertEquals(Items.f_42471_, steve.getItemBySlot(EquipmentSlot.FEET).item)
        launcher.run("tick 61")
        assertFalse(steve.hasEffect(MobEffects.INVISIBILITY))
    }
}
