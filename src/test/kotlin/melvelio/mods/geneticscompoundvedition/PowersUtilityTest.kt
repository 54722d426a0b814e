/*
 * Each test boots a fresh Launcher, joins players, grants a power with /compoundv give and feeds
 * it scripted input lines (press, look, sneak, hold, tick, wait) before reading back blocks,
 * effects, food, position and chat. Ticks advance the game in steps, while wait lets wall-clock
 * time pass, which the Invisibility, Rewind and Telekinesis checks depend on. The helpers held,
 * zombie and endDuration read the held item's id, find a spawned entity and force a duration power
 * past its end time.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.EntityTrackerClientData
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.JukeboxBlock
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category UTILITY, one test each, used as a player uses them.
class PowersUtilityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own launcher; the
     * output stream is never read, so console output is dropped.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    /**
     * Shutting down here ends each test's game before the next test boots another.
     */
    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `Time Travel makes a bubble of the past for its cost, takes its user in, and on return copies a block he broke there to the real world`() {
        val steve = launcher.join("Traveller")
        launcher.run("/compoundv give Traveller time_travel")
        launcher.run("press activate_power")
        // With f_36078_ left at its start value, the first press is refused.
        assertTrue(launcher.said("Not enough resources!"))
        steve.f_36078_ = 5
        // After f_36078_ is set to 5, the paid press takes food from the starting 20 to 10 and
        // f_36078_ from 5 to 0; the test expects this press to make the bubble and the next one to
        // enter it.
        launcher.run("press activate_power")
        assertEquals(listOf(10, 0), listOf(steve.foodData.foodLevel, steve.f_36078_))
        launcher.run("press activate_power")
        // The temporal world is fetched for this server, so equality means the player now stands
        // in it.
        assertEquals(TemporalDimensionRegistry.getTemporalWorld(launcher.server), steve.level())
        // The block is broken inside the bubble; until the return, the overworld block at the same
        // position must stay solid.
        launcher.run("break 2 63 0")
        val overworld = launcher.server.overworld()
        assertFalse(overworld.getBlockState(BlockPos(2, 63, 0)).isAir)
        // The third press brings the player back, and only then must the break show in the
        // overworld.
        launcher.run("press activate_power")
        assertEquals(overworld, steve.level())
        assertTrue(overworld.getBlockState(BlockPos(2, 63, 0)).isAir)
    }

    @Test
    fun `Entity Tracker lists the zombie nearby for 1 food and its client tracks it`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve entity_tracker")
        // The zombie spawns 3 blocks along x from the player, which the (3.0m) line expects, well
        // inside the 16.0 range.
        launcher.run("spawn minecraft:zombie 3.5 64 0.5")
        launcher.run("press activate_power")
        assertTrue(launcher.said("Detected 1 entities (range 16.0)."))
        assertTrue(launcher.said("(3.0m)"))
        // The entity is found by type in the player's level, then its UUID is checked in the
        // client-side tracker data.
        val zombie = steve.level().getAllEntities().first { it.type == EntityType.f_20501_ }
        assertTrue(EntityTrackerClientData.isEntityTracked(zombie.uuid))
        // From the starting 20 food, 19 shows a cost of one.
        assertEquals(19, steve.foodData.foodLevel)
    }

    @Test
    fun `Food Enjoyer cuts its user's exhaustion every second, and its bonus adds 3 food to a meal`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve food_enjoyer")
        // 3 stays below the 4.0 exhaustion at which FoodData spends saturation or food, so the
        // drop to 2.4 after 20 ticks, a cut of 0.6, comes from the power.
        steve.causeFoodExhaustion(3f)
        launcher.run("tick 20")
        assertEquals(2.4f, steve.foodData.exhaustionLevel, 0.01f)
        // From 10 food, bread's 5 plus the bonus of 3 gives the 18 asserted; the press comes
        // before eating so the bonus applies to that meal.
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
        // No press is needed: 40 ticks with the power held are enough for both effects.
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.NIGHT_VISION) && steve.isCurrentlyGlowing)
    }

    @Test
    fun `Green Thumb at level 5 grows the wheat beside its user to full age in 20 s`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve green_thumb")
        launcher.run("/compoundv setlevel Steve 5")
        // Farmland goes at (1, 64, 0) and the seeds are used on it, so the wheat stands at (1, 65,
        // 0), where the final check reads.
        launcher.run("give farmland")
        launcher.run("place 1 64 0")
        launcher.run("give wheat_seeds")
        launcher.run("useon 1 64 0")
        launcher.run("press activate_power")
        // 400 ticks are 20 s at 20 ticks per second; 7 is the top of CropBlock.AGE, so the crop
        // must reach full growth within that time.
        launcher.run("tick 400")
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
        // The player looks toward x 20, so the dash should carry him along x from 0.5 past 2.0
        // within 5 ticks.
        launcher.run("look 20 ~ 0.5")
        launcher.run("press activate_power")
        assertTrue(steve.hasEffect(MobEffects.WATER_BREATHING))
        launcher.run("tick 5")
        assertTrue(steve.x > 2.0)
        // The whole test costs 2 of the starting 20 food.
        assertEquals(18, steve.foodData.foodLevel)
    }

    @Test
    fun `Invisibility takes off its user's armour and hides him after a second, and gives the armour back when it ends, keeping what he put on meanwhile`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve invisibility")
        launcher.run("give iron_boots")
        launcher.run("use")
        launcher.run("press activate_power")
        // The equipped boots come off at the press, before the fade-in ends.
        assertTrue(steve.getItemBySlot(EquipmentSlot.FEET).isEmpty)
        // The fade-in takes a second of wall-clock time.
        launcher.run("wait 1.1")
        assertTrue(steve.hasEffect(MobEffects.INVISIBILITY))
        // A second pair is put on while invisible; after the power ends, the feet slot and an
        // inventory slot must both hold Items.f_42471_.
        launcher.run("give iron_boots")
        launcher.run("use")
        launcher.run("press activate_power")
        assertEquals(Items.f_42471_, steve.getItemBySlot(EquipmentSlot.FEET).item)
        assertTrue(steve.inventory.items.any { it.`is`(Items.f_42471_) })
        // The invisibility effect is expected to be gone 61 ticks after the second press.
        launcher.run("tick 61")
        assertFalse(steve.hasEffect(MobEffects.INVISIBILITY))
    }

    /**
     * Gives the registry path without namespace, so minecraft:glass reads as glass, which the
     * Stylist checks compare against.
     */
    private fun held(player: ServerPlayer) = BuiltInRegistries.ITEM.getKey(player.mainHandItem.item).path

    /**
     * Takes the first f_20501_ entity of the overworld, throwing if there is none, and casts it to
     * Mob so its target can be read and set; each call looks it up again.
     */
    private fun zombie() = launcher.server.overworld().getAllEntities().first { it.type == EntityType.f_20501_ } as Mob

    // A duration power ends once its wall-clock end time has passed.
    private fun endDuration(player: ServerPlayer, power: String) {
        val data = CompoundVData.getCompoundVData(player)
        // An end time 1 ms in the past, written back with setCompoundVData, lets the single tick
        // that follows end the power without waiting out its duration.
        data.powerData.putLong("${power}_activation_end", System.currentTimeMillis() - 1)
        CompoundVData.setCompoundVData(player, data)
        launcher.run("tick")
    }

    @Test
    fun `Life Enjoyer at level 3 raises its user's max health and regenerates a player nearby, until it ends`() {
        // Alex joins first as the nearby player to be regenerated; Steve joins last and is the one
        // the presses and chat checks concern.
        val alex = launcher.join("Alex")
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve life_enjoyer")
        launcher.run("/compoundv setlevel Steve 3")
        launcher.run("press activate_power")
        launcher.run("tick")
        // At level 3 max health rises from 20 to 32, 12 more.
        assertEquals(32f, steve.maxHealth)
        assertTrue(alex.hasEffect(MobEffects.REGENERATION))
        // Health is set above the base 20, so ending the power must lower the current health to 20
        // as well as the maximum.
        steve.health = 30f
        endDuration(steve, "life_enjoyer")
        assertEquals(20f, steve.maxHealth)
        assertEquals(20f, steve.health)
        // Once ended, the power is on cooldown, so a further press only reports it.
        launcher.run("press activate_power")
        assertTrue(launcher.said("Cooldown:"))
    }

    @Test
    fun `Mob Camouflage hides its user from a zombie until he attacks it`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve mob_camouflage")
        launcher.run("spawn minecraft:zombie 3.5 64 0.5")
        // The stand-in's zombie has no targeting AI: it is set on the player as that AI would.
        zombie().target = steve
        launcher.run("press activate_power")
        // One tick must be enough to drop the zombie's target and make its user invisible.
        launcher.run("tick")
        assertNull(zombie().target)
        assertTrue(steve.hasEffect(MobEffects.INVISIBILITY))
        launcher.run("look minecraft:zombie")
        // Attacking ends the camouflage at once: a chat message, and the invisibility removed.
        launcher.run("attack minecraft:zombie")
        assertTrue(launcher.said("Camouflage broken by attacking!"))
        assertFalse(steve.hasEffect(MobEffects.INVISIBILITY))
        // The target is set again by hand; after a tick it must still be set, so the power no
        // longer clears it.
        zombie().target = steve
        launcher.run("tick")
        assertEquals(steve, zombie().target)
    }

    @Test
    fun `Mole digs down while its user crouches and tunnels ahead while he walks`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve mole")
        launcher.run("press activate_power")
        launcher.run("sneak on")
        // The player stands on (0, 63, 0), so 12 ticks of sneaking must dig out the block under
        // him.
        launcher.run("tick 12")
        assertTrue(steve.level().getBlockState(BlockPos(0, 63, 0)).isAir)
        launcher.run("sneak off")
        // Looking toward (5, 63.5, 0.5) aims along x and down, so the next block ahead, (1, 63,
        // 0), must be dug within 12 ticks.
        launcher.run("look 5 63.5 0.5")
        launcher.run("tick 12")
        assertTrue(steve.level().getBlockState(BlockPos(1, 63, 0)).isAir)
        assertTrue(steve.hasEffect(MobEffects.NIGHT_VISION))
    }

    @Test
    fun `Molecular Mimic gives the offhand iron's resistance and the offhand glass's invisibility, handing the glass back when off`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve molecular_mimic")
        launcher.run("give iron_block")
        // Swap moves the given block into the offhand, where the power reads it.
        launcher.run("swap")
        launcher.run("press activate_power")
        launcher.run("tick")
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_RESISTANCE))
        launcher.run("give glass")
        // Swapping the glass in puts the iron block back in the main hand; a tick later the glass
        // must be gone from the offhand and the player invisible.
        launcher.run("swap")
        launcher.run("tick")
        assertTrue(steve.isInvisible)
        assertTrue(steve.offhandItem.isEmpty)
        // Turning the power off must make the player visible and hand the taken item back to the
        // offhand.
        launcher.run("press activate_power")
        assertFalse(steve.isInvisible)
        assertTrue(steve.offhandItem.`is`(Items.f_41904_))
    }

    @Test
    fun `Music Enjoyer at level 2 gives the jump boost of the cat disc playing in a jukebox nearby`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve music_enjoyer")
        launcher.run("/compoundv setlevel Steve 2")
        launcher.run("give jukebox")
        launcher.run("place 2 64 0")
        launcher.run("give music_disc_cat")
        // The disc goes into the jukebox at (2, 64, 0), near the player; 20 ticks later jump boost
        // must be on.
        launcher.run("useon 2 64 0")
        launcher.run("tick 20")
        assertTrue(steve.hasEffect(MobEffects.JUMP))
    }

    @Test
    fun `Rewind brings its user back to the saved place and health and restores a block he broke`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve rewind")
        // This press saves the state that the later press restores: place, health and the broken
        // block.
        launcher.run("press activate_power")
        launcher.run("break 2 63 0")
        // Walking forward 20 ticks from z 0.5 must pass z 3.0, and 5 damage takes health from 20
        // to 15, so all three checked values differ before the rewind.
        launcher.run("hold forward")
        launcher.run("tick 20")
        launcher.run("release forward")
        steve.hurt(steve.damageSources().generic(), 5f)
        assertTrue(steve.z > 3.0)
        launcher.run("press activate_power")
        // The test expects the rewind to be done after 0.6 s of wall-clock time.
        launcher.run("wait 0.6")
        assertEquals(0.5, steve.z, 0.01)
        assertEquals(20f, steve.health)
        assertTrue(steve.level().getBlockState(BlockPos(2, 63, 0)).`is`(Blocks.GRASS_BLOCK))
    }

    @Test
    fun `Stylist turns held glass into another glass, held wool into another wool and a banner into another keeping its patterns`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve stylist")
        launcher.run("give glass 5")
        launcher.run("press activate_power")
        // The new id must differ from glass yet still end in glass, and the stack of 5 must keep
        // its count; the message shows the actual id on failure.
        assertTrue(held(steve) != "glass" && held(steve).endsWith("glass"), held(steve))
        assertEquals(5, steve.mainHandItem.count)
        // The cooldown is cleared before each further press, and the next hotbar slot is selected
        // so the newly given item is the one held.
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("hotbar 1")
        launcher.run("give white_wool")
        launcher.run("press activate_power")
        assertTrue(held(steve) != "white_wool" && held(steve).endsWith("_wool"), held(steve))
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("hotbar 2")
        // The banner is given with one pattern in its BlockEntityTag; the result must be a
        // different id that still carries that tag.
        launcher.run("/give Steve minecraft:white_banner{BlockEntityTag:{Patterns:[{Pattern:\"cr\",Color:1}]}}")
        launcher.run("press activate_power")
        assertTrue(held(steve) != "white_banner" && steve.mainHandItem.tag?.contains("BlockEntityTag") == true, held(steve))
    }

    @Test
    fun `Telekinesis pushes the zombie its user looks at, and pulls it while he crouches`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve telekinesis")
        // The zombie stands at z 4.5, ahead of the player along z.
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        launcher.run("wait 0.6")
        launcher.run("tick 20")
        // Pushed, the zombie must pass z 8.0; pulled while sneaking, it must then come back under
        // z 6.0, nearer the player.
        assertTrue(zombie().z > 8.0)
        // Clearing the cooldown lets the second press act at once.
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("sneak on")
        launcher.run("press activate_power")
        launcher.run("wait 0.6")
        launcher.run("tick 20")
        assertTrue(zombie().z < 6.0)
    }

    @Test
    fun `Telekinesis with no mob in sight freezes an arrow when looking up and ejects a disc from a jukebox it looks at`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve telekinesis")
        launcher.run("spawn minecraft:arrow 0.5 67 0.5")
        // The player looks up past the arrow at y 67, with no mob in sight.
        launcher.run("look 0.5 80 0.6")
        launcher.run("press activate_power")
        launcher.run("tick 20")
        val arrow = steve.level().getAllEntities().first { it is AbstractArrow }
        // 20 ticks after the press the arrow must still be at y 67, within 0.1.
        assertEquals(67.0, arrow.y, 0.1)
        // Level 1 holds it 40 ticks, then it falls again.
        launcher.run("tick 30")
        // After 50 ticks in all, past the hold, it must have dropped below 66.5.
        assertTrue(arrow.y < 66.5)
        launcher.run("give jukebox")
        launcher.run("place 5 64 0")
        launcher.run("give music_disc_cat")
        launcher.run("useon 5 64 0")
        // The look is at the centre of the jukebox at (5, 64, 0); the press must eject the disc,
        // leaving HAS_RECORD false.
        launcher.run("look 5.5 64.5 0.5")
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertFalse(steve.level().getBlockState(BlockPos(5, 64, 0)).getValue(JukeboxBlock.HAS_RECORD))
    }

    @Test
    fun `Water Walking freezes the water under its user unless he crouches, until pressed again`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve water_walking")
        // Breaking (1, 63, 0) and using the bucket on the block below prepares the block at (1,
        // 63, 0) that the checks read.
        launcher.run("break 1 63 0")
        launcher.run("give water_bucket")
        launcher.run("useon 1 62 0")
        launcher.run("sneak on")
        // While sneaking, the block must stay Blocks.f_49990_; one tick after sneaking stops it
        // must have become Blocks.f_50449_.
        launcher.run("press activate_power")
        launcher.run("tick")
        assertTrue(steve.level().getBlockState(BlockPos(1, 63, 0)).`is`(Blocks.f_49990_))
        launcher.run("sneak off")
        launcher.run("tick")
        assertTrue(steve.level().getBlockState(BlockPos(1, 63, 0)).`is`(Blocks.f_50449_))
        // With the power pressed off, a block set with flag 3 (update neighbours and send to
        // clients) must stay unchanged after a tick.
        launcher.run("press activate_power")
        steve.level().setBlock(BlockPos(-1, 63, 0), Blocks.f_49990_.defaultBlockState(), 3)
        launcher.run("tick")
        assertTrue(steve.level().getBlockState(BlockPos(-1, 63, 0)).`is`(Blocks.f_49990_))
    }
}
