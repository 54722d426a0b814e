package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category SPECIAL and UTILITY, one test each, used as a player uses them.
class PowersSpecialTest {

    private val output = ByteArrayOutputStream()
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    private fun Launcher.said(text: String) = currentPlayer().receivedMessages.any { it.string.contains(text) }

    @Test
    fun `Night Fury refuses after sunrise and buffs its user after sunset`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve night_fury")
        launcher.server.overworld().setDayTime(4)
        launcher.run("press activate_power")
        assertTrue(launcher.said("Power only works at night!"))
        launcher.server.overworld().setDayTime(14000)
        launcher.run("press activate_power")
        assertEquals(16, steve.foodData.foodLevel)
        // The burst and the buffs come 2 s (wall clock) after the activation.
        Thread.sleep(2000)
        launcher.run("tick 2")
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST))
    }

    @Test
    fun `Oi at level 3 hurts a zombie nearby and buffs its user on the first shout`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve oi")
        launcher.run("/compoundv setlevel Steve 3")
        launcher.run("spawn minecraft:zombie 2 64 0")
        launcher.run("press activate_power")
        val zombie = steve.level().getAllEntities().first { it.type == EntityType.f_20501_ } as LivingEntity
        assertTrue(zombie.health < zombie.maxHealth)
        assertTrue(steve.hasEffect(MobEffects.REGENERATION))
    }

    @Test
    fun `Pocket Dimension at level 2 sends a zombie 4 blocks away there and takes its user in`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve pocket_dimension")
        launcher.run("/compoundv setlevel Steve 2")
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        launcher.run("look minecraft:zombie")
        launcher.run("sneak on")
        launcher.run("press activate_power")
        val pocket = PocketDimensionRegistry.getPocketWorld(launcher.server)!!
        assertTrue(pocket.getAllEntities().any { it.type == EntityType.f_20501_ })
        assertTrue(launcher.server.overworld().getAllEntities().none { it.type == EntityType.f_20501_ })
        launcher.run("sneak off")
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertEquals(pocket, steve.level())
    }

    @Test
    fun `Wild Card answers its choice on Esc as on Cancel and lends the power picked on its screen`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve wild_card")
        launcher.run("press activate_power")
        launcher.run("esc")
        launcher.run("press activate_power")
        assertFalse(launcher.said("Choice already pending."))
        assertTrue(launcher.said("Cooldown:"))
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        val offered = ResourceLocation(CompoundVData.getCompoundVData(steve).powerData.getList("_wildcard_options", 8).getString(0))
        launcher.run("click " + PowerRegistry.getPowerByID(offered)!!.displayName.string)
        assertEquals(offered, CompoundVData.getCompoundVData(steve).temporaryPower)
    }

    @Test
    fun `Reverse Logic heals its user on damage and ends after 15 s, its HUD showing the cooldown`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve reverse_logic")
        launcher.run("press activate_power")
        steve.health = 10f
        steve.hurt(steve.damageSources().generic(), 4f)
        assertTrue(steve.health > 10f)
        // 15 s of wall-clock time pass.
        val data = CompoundVData.getCompoundVData(steve)
        data.powerData.putLong("reverse_logic_activation_start", System.currentTimeMillis() - 15_000)
        CompoundVData.setCompoundVData(steve, data)
        launcher.run("tick")
        output.reset()
        launcher.run("hud")
        assertTrue(output.toString().contains("Reverse Logic: Cooldown"), output.toString())
    }

    @Test
    fun `Stop Time of a player frozen in another's stopped time joins it`() {
        val bob = launcher.join("Bob")
        launcher.run("/compoundv give Bob flight")
        launcher.run("/compoundv givesecondary Bob stop_time")
        val alice = launcher.join("Alice")
        launcher.run("/compoundv give Alice flight")
        launcher.run("/compoundv givesecondary Alice stop_time")
        launcher.run("press secondary_power")
        assertTrue(bob.uuid in TimeStopManager.getPlayerFrozenEntities(alice.uuid))
        launcher.run("switch Bob")
        launcher.run("press secondary_power")
        assertTrue(launcher.said("Joined frozen time!"))
        launcher.run("tick 5")
        assertFalse(TimeStopManager.isFrozen(bob.uuid))
        assertTrue(CompoundVData.getCompoundVData(alice).secondaryPowerData.getBoolean("stop_time_is_active"))
    }
}
