package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.DimensionalShiftPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.Container
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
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

    @Test
    fun `Compress packs a zombie and a chest with its diamonds into cells and lets them out again`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve compress")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        assertTrue(steve.level().getAllEntities().none { it.type == EntityType.f_20501_ })
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertTrue(steve.level().getAllEntities().any { it.type == EntityType.f_20501_ })
        assertTrue(steve.mainHandItem.isEmpty)
        launcher.run("give chest")
        launcher.run("place 1 64 0")
        launcher.run("give diamond 3")
        launcher.run("useon 1 64 0")
        launcher.run("clickslot 54 shift")
        launcher.run("esc")
        launcher.run("look 1.5 64.5 0.5")
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertTrue(steve.level().getBlockState(BlockPos(1, 64, 0)).isAir)
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertEquals(3, (steve.level().getBlockEntity(BlockPos(1, 64, 0)) as Container).getItem(0).count)
    }

    @Test
    fun `Copy lends its user the power of a player nearby, which he uses until the loan runs out`() {
        val alice = launcher.join("Alice")
        launcher.run("/compoundv give Alice blink")
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve copy")
        launcher.run("press activate_power")
        assertEquals(ResourceLocation("geneticscompoundvedition", "blink"), CompoundVData.getCompoundVData(steve).assignedPower)
        assertTrue(alice.receivedMessages.any { it.string == "Your power was copied!" })
        launcher.run("press activate_power")
        assertTrue(steve.z > 5.0)
        // The loan lasts 120 s at level 1.
        launcher.run("tick 2400")
        assertEquals(ResourceLocation("geneticscompoundvedition", "copy"), CompoundVData.getCompoundVData(steve).assignedPower)
    }

    @Test
    fun `Custom Oi at level 4 hurts and throws back a zombie nearby and buffs its user and a player beside him`() {
        val alex = launcher.join("Alex")
        alex.teleportTo(-1.5, 64.0, 0.5)
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve custom_oi")
        launcher.run("/compoundv setlevel Steve 4")
        launcher.run("spawn minecraft:zombie 2.5 64 0.5")
        launcher.run("press activate_power")
        launcher.run("tick 5")
        val zombie = steve.level().getAllEntities().first { it.type == EntityType.f_20501_ } as LivingEntity
        assertTrue(zombie.health < zombie.maxHealth)
        assertTrue(zombie.x > 3.0)
        assertTrue(steve.hasEffect(MobEffects.MOVEMENT_SPEED) && steve.hasEffect(MobEffects.DAMAGE_BOOST))
        assertTrue(alex.hasEffect(MobEffects.MOVEMENT_SPEED))
    }

    @Test
    fun `Dimensional Shift after a 3 s charge hides its user and another player from each other for 15 s`() {
        val watcher = launcher.join("Watcher")
        val ghost = launcher.join("Ghost")
        launcher.run("/compoundv give Ghost dimensional_shift")
        launcher.run("press activate_power")
        launcher.run("tick 60")
        assertTrue(DimensionalShiftPower.isShifted(ghost.uuid))
        assertNull(Minecraft.getInstance().f_91073_!!.getEntity(watcher.id))
        launcher.run("break 2 63 0")
        assertTrue(ghost.level().getBlockState(BlockPos(2, 63, 0)).`is`(Blocks.GRASS_BLOCK))
        launcher.run("switch Watcher")
        assertNull(Minecraft.getInstance().f_91073_!!.getEntity(ghost.id))
        launcher.run("tick 300")
        assertFalse(DimensionalShiftPower.isShifted(ghost.uuid))
        assertNotNull(Minecraft.getInstance().f_91073_!!.getEntity(ghost.id))
    }
}
