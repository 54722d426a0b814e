/*
 * Exercises the special and utility powers end to end, one booted launcher per test, using the
 * key, look, sneak, tick and click commands a player would use. Some powers time themselves by the
 * wall clock; those tests either sleep or rewrite the timestamp in the player's CompoundVData,
 * store it back with setCompoundVData and then tick. Launcher output is captured in a buffer and
 * reset just before a hud or screen command, so an assertion reads only that command's text, while
 * messages are checked with launcher.said. Several tests join more than one player and use switch
 * to choose whose inputs follow.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.DimensionalShiftPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.Container
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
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

    /**
     * Holds everything the launcher prints so HUD and screen dumps can be searched; tests reset it
     * right before the command they inspect.
     */
    private val output = ByteArrayOutputStream()
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    /**
     * Shuts the launcher down after every test so no server state reaches the next one.
     */
    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `Night Fury refuses after sunrise and buffs its user after sunset`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve night_fury")
        // These are the sunrise and sunset cases of the title. The first press must be refused
        // with the night-only message, and the one at 14000 is accepted.
        launcher.server.overworld().setDayTime(4)
        launcher.run("press activate_power")
        assertTrue(launcher.said("Power only works at night!"))
        launcher.server.overworld().setDayTime(14000)
        launcher.run("press activate_power")
        // Food drops from a fresh player's 20 to 16 at the press itself, before any buff arrives.
        assertEquals(16, steve.foodData.foodLevel)
        // The burst and the buffs come 2 s (wall clock) after the activation.
        Thread.sleep(2000)
        // After the sleep, two ticks let the server run the delayed burst so the strength effect
        // can be seen.
        launcher.run("tick 2")
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST))
    }

    @Test
    fun `Oi at level 3 hurts a zombie nearby and buffs its user on the first shout`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve oi")
        // Level 3 is set before the shout, which must both hurt the zombie 2 blocks away and give
        // the user regeneration.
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
        // Sneaking makes the press send the looked-at zombie, 4 blocks along z, into the pocket
        // world.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        // The !! asserts that the pocket world exists after the first use. The zombie must now be
        // there and gone from the overworld.
        val pocket = PocketDimensionRegistry.getPocketWorld(launcher.server)!!
        assertTrue(pocket.getAllEntities().any { it.type == EntityType.f_20501_ })
        assertTrue(launcher.server.overworld().getAllEntities().none { it.type == EntityType.f_20501_ })
        launcher.run("sneak off")
        launcher.run("/compoundv removecooldown Steve")
        // An uncrouched press with the cooldown cleared takes the user himself into that same
        // level.
        launcher.run("press activate_power")
        assertEquals(pocket, steve.level())
    }

    @Test
    fun `Wild Card answers its choice on Esc as on Cancel and lends the power picked on its screen`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve wild_card")
        launcher.run("press activate_power")
        // Esc must clear the pending choice as Cancel would, so the next press reports a cooldown
        // and not a pending choice.
        launcher.run("esc")
        launcher.run("press activate_power")
        assertFalse(launcher.said("Choice already pending."))
        assertTrue(launcher.said("Cooldown:"))
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        // The first option stored in powerData is read and its display name clicked. That id must
        // become the player's temporaryPower.
        val offered = ResourceLocation(CompoundVData.getCompoundVData(steve).powerData.getList("_wildcard_options", 8).getString(0))
        launcher.run("click " + PowerRegistry.getPowerByID(offered)!!.displayName.string)
        assertEquals(offered, CompoundVData.getCompoundVData(steve).temporaryPower)
    }

    @Test
    fun `Reverse Logic heals its user on damage and ends after 15 s, its HUD showing the cooldown`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve reverse_logic")
        launcher.run("press activate_power")
        // Health is set to 10 before a 4-point hit, so any heal shows as health above 10 rather
        // than 6.
        steve.health = 10f
        steve.hurt(steve.damageSources().generic(), 4f)
        assertTrue(steve.health > 10f)
        // 15 s of wall-clock time pass.
        val data = CompoundVData.getCompoundVData(steve)
        // Moving the stored start 15000 ms back makes the next tick treat the 15 s as spent.
        data.powerData.putLong("reverse_logic_activation_start", System.currentTimeMillis() - 15_000)
        CompoundVData.setCompoundVData(steve, data)
        launcher.run("tick")
        // The buffer is emptied so the assertion sees only the HUD text printed by the next
        // command.
        output.reset()
        launcher.run("hud")
        assertTrue(output.toString().contains("Reverse Logic: Cooldown"), output.toString())
    }

    @Test
    fun `Stop Time of a player frozen in another's stopped time joins it`() {
        // Both players get flight as main power and stop_time as secondary. Alice joins last, so
        // her press stops time and freezes Bob.
        val bob = launcher.join("Bob")
        launcher.run("/compoundv give Bob flight")
        launcher.run("/compoundv givesecondary Bob stop_time")
        val alice = launcher.join("Alice")
        launcher.run("/compoundv give Alice flight")
        launcher.run("/compoundv givesecondary Alice stop_time")
        launcher.run("press secondary_power")
        assertTrue(bob.uuid in TimeStopManager.getPlayerFrozenEntities(alice.uuid))
        launcher.run("switch Bob")
        // Bob's own press while frozen joins Alice's stopped time. After 5 ticks he is no longer
        // frozen and her stop is still active.
        launcher.run("press secondary_power")
        assertTrue(launcher.said("Joined frozen time!"))
        launcher.run("tick 5")
        assertFalse(TimeStopManager.isFrozen(bob.uuid))
        assertTrue(CompoundVData.getCompoundVData(alice).secondaryPowerData.getBoolean("stop_time_is_active"))
    }

    /**
     * Returns every overworld entity of the given type; callers use single() to assert there is
     * exactly one.
     */
    private fun mobs(type: EntityType<*>) = launcher.server.overworld().getAllEntities().filter { it.type == type }

    @Test
    fun `Entropy's bubble hurts a zombie inside it and decays the grass around, and stays there when its user changes dimension`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve entropy")
        launcher.run("spawn minecraft:zombie 2 64 0")
        launcher.run("press activate_power")
        // A pulse comes every 60 ticks of game time.
        launcher.run("tick 120")
        // Two pulses in 120 ticks take the zombie from 20 to 18 health, one point per pulse.
        assertEquals(18f, (mobs(EntityType.f_20501_).single() as LivingEntity).health)
        // Reads the 9 by 9 ground layer around the bubble, which must hold at least one block that
        // has changed from its starting block.
        val ground = BlockPos.betweenClosed(BlockPos(-4, 63, -4), BlockPos(4, 63, 4)).map { launcher.server.overworld().getBlockState(it) }
        assertTrue(ground.any { !it.`is`(Blocks.f_50440_) })
        val pocket = launcher.server.getLevel(PocketDimensionRegistry.POCKET_DIMENSION_KEY)!!
        // A block is set under the pocket spawn point 2.5, 64, 0.5 so the pocket zombie has ground
        // next to the moved user.
        pocket.setBlock(BlockPos(2, 63, 0), Blocks.f_50069_.defaultBlockState(), 3)
        steve.teleportTo(pocket, 2.5, 64.0, 0.5, 0f, 0f)
        launcher.run("spawn minecraft:zombie 2.5 64 0.5")
        // Over 60 ticks the pocket zombie beside the user stays at 20, while the overworld zombie
        // takes a third pulse down to 17. This shows the bubble stayed where it was made.
        launcher.run("tick 60")
        assertEquals(20f, (pocket.getAllEntities().single { it.type == EntityType.f_20501_ } as LivingEntity).health)
        assertEquals(17f, (mobs(EntityType.f_20501_).single() as LivingEntity).health)
    }

    @Test
    fun `Gene Eater copies the genes of the player looked at, and a second use gives them up`() {
        launcher.join("Alex")
        // Alex gets the no-hunger gene through the playergene command; Steve, who joins next,
        // looks at him and presses.
        launcher.run("/playergene give geneticscompoundvedition:no_hunger Alex")
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve gene_eater")
        launcher.run("look Alex")
        launcher.run("press activate_power")
        assertTrue(GenesData.hasGene(steve, ModGenes.NO_HUNGER))
        // A second press gives the copied gene up again.
        launcher.run("press activate_power")
        assertFalse(GenesData.hasGene(steve, ModGenes.NO_HUNGER))
    }

    @Test
    fun `Gene Eater gives up only what it took, so a gene its user had before stays`() {
        launcher.join("Alex")
        launcher.run("/playergene give geneticscompoundvedition:no_hunger Alex")
        val steve = launcher.join("Steve")
        // Steve owns the gene before eating Alex's, so the give-up on the second press must remove
        // only the copy and keep his own.
        launcher.run("/playergene give geneticscompoundvedition:no_hunger Steve")
        launcher.run("/compoundv give Steve gene_eater")
        launcher.run("look Alex")
        launcher.run("press activate_power")
        launcher.run("press activate_power")
        assertTrue(GenesData.hasGene(steve, ModGenes.NO_HUNGER))
    }

    @Test
    fun `Item Duplication makes a worn copy of the held sword a second later, and copies it only once`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve item_duplication")
        launcher.run("give minecraft:iron_sword")
        launcher.run("press activate_power")
        // 20 ticks cover the second of delay. The copy lands in slot 1 as the same item as the
        // sword in slot 0, with damage 187.
        launcher.run("tick 20")
        val copy = steve.inventory.getItem(1)
        assertEquals(steve.inventory.getItem(0).item, copy.item)
        assertEquals(187, copy.damageValue)
        launcher.run("/compoundv removecooldown Steve")
        // Pressing again on the same held item is refused with a message, even with the cooldown
        // cleared.
        launcher.run("press activate_power")
        assertTrue(launcher.said("This item was already duplicated."))
    }

    @Test
    fun `Mind Control set by crouching to Run Away sends the zombie looked at away`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve mind_control")
        launcher.run("spawn minecraft:zombie 3.5 64 0.5")
        // A crouched press sets the mode to Run Away. The uncrouched press at the zombie applies
        // it, and within 10 ticks the zombie must move from x 3.5 to past x 6.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        launcher.run("sneak off")
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        launcher.run("tick 10")
        assertTrue(mobs(EntityType.f_20501_).single().x > 6.0)
    }

    @Test
    fun `Mob Duplication makes a second cow a second later`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve mob_duplication")
        launcher.run("spawn minecraft:cow 1.5 64 0.5")
        launcher.run("look minecraft:cow")
        launcher.run("press activate_power")
        // After the 20-tick delay, two cows exist in the overworld.
        launcher.run("tick 20")
        assertEquals(2, mobs(EntityType.f_20557_).size)
    }

    @Test
    fun `Propagation turns the ground to magma that sets a cow on it on fire, and gives the ground back after it stops`() {
        // The player joins as Propagator, and give targets that name.
        val steve = launcher.join("Propagator")
        launcher.run("/compoundv give Propagator propagation")
        launcher.run("spawn minecraft:cow 2.5 64 0.5")
        launcher.run("press activate_power")
        launcher.run("tick 40")
        val under = BlockPos(2, 63, 0)
        // After 40 ticks the block under the cow at 2.5, 0.5 must have changed, and m_6060_ must
        // hold for the cow.
        assertTrue(launcher.server.overworld().getBlockState(under).`is`(Blocks.f_50450_))
        assertTrue(mobs(EntityType.f_20557_).single().m_6060_())
        // This second press stops the power and starts the revert timer.
        launcher.run("press activate_power")
        // The revert comes 20 s (wall clock) after the stop.
        val data = CompoundVData.getCompoundVData(steve)
        // A revert time 1 ms in the past lets the next tick restore the ground without waiting 20
        // s.
        data.powerData.putLong("_prop_revert_at", System.currentTimeMillis() - 1)
        CompoundVData.setCompoundVData(steve, data)
        launcher.run("tick")
        assertTrue(launcher.server.overworld().getBlockState(under).`is`(Blocks.f_50440_))
    }

    @Test
    fun `Psychic Link, once accepted, projects its user's mind to the partner and back, leaving the body behind`() {
        // askPsychicLink returns the asking player first. The accept runs before switching back to
        // Steve.
        val (steve, _) = launcher.askPsychicLink()
        launcher.run("/compoundv psylink accept")
        launcher.run("switch Steve")
        launcher.run("press activate_power")
        launcher.run("click Astral Projection")
        // The projection moves Steve to x 4.5 and leaves an entity flagged is_astral_clone. A
        // second press returns him to 0.5 and removes that entity.
        assertEquals(4.5, steve.x)
        assertTrue(launcher.server.overworld().getAllEntities().any { it.persistentData.getBoolean("is_astral_clone") })
        launcher.run("press activate_power")
        assertEquals(0.5, steve.x)
        assertTrue(launcher.server.overworld().getAllEntities().none { it.persistentData.getBoolean("is_astral_clone") })
    }

    @Test
    fun `Reality Warp's ore drops doubled event gives a second set of drops from an ore broken`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve reality_warp")
        // The event is one of over thirty drawn at random: press until it comes (in creative mode presses cost no food).
        launcher.run("gamemode creative")
        var presses = 0
        // said is checked before each press. The post-increment caps the loop at 500 presses, and
        // if the event never came the drop count check fails.
        while (!launcher.said("Ore drops doubled") && presses++ < 500) {
            launcher.run("/compoundv removecooldown Steve")
            launcher.run("press activate_power")
        }
        launcher.run("gamemode survival")
        // In survival again, 100 ticks pass before an ore is set two blocks along x from the user
        // and broken.
        launcher.run("tick 100")
        val ore = steve.blockPosition().offset(2, 0, 0)
        launcher.server.overworld().setBlock(ore, Blocks.f_49997_.defaultBlockState(), 3)
        launcher.run("break ${ore.x} ${ore.y} ${ore.z}")
        val drops = launcher.server.overworld().getAllEntities().filterIsInstance<ItemEntity>()
        // Two dropped items of the ore show the drop was doubled.
        assertEquals(2, drops.count { it.item.item == Blocks.f_49997_.asItem() })
    }

    @Test
    fun `Revive Joker takes its user back to where he died, and at level 3 brings a fallen ally back to his death site`() {
        val joker = launcher.join("Joker")
        launcher.run("/compoundv give Joker revive_joker")
        joker.teleportTo(-4.5, 64.0, 0.5)
        // Killed at x -4.5 and respawned, the user is offered the joker. He is read through
        // currentPlayer because respawning gives a new player object, and pressing returns him
        // there with 4 health.
        joker.kill()
        launcher.run("respawn")
        assertTrue(launcher.said("Use your joker to return to your death site?"))
        launcher.run("press activate_power")
        assertEquals(-4.5, launcher.currentPlayer().x)
        assertEquals(4f, launcher.currentPlayer().health)
        val ally = launcher.join("Ally")
        ally.teleportTo(5.5, 64.0, 0.5)
        ally.kill()
        launcher.run("switch Joker")
        // Level 3 and a cleared cooldown let the joker's press act on the dead ally. The ally then
        // respawns at his death x of 5.5 with 4 health.
        launcher.run("/compoundv setlevel Joker 3")
        launcher.run("/compoundv removecooldown Joker")
        launcher.run("press activate_power")
        launcher.run("switch Ally")
        launcher.run("respawn")
        assertEquals(5.5, launcher.currentPlayer().x)
        assertEquals(4f, launcher.currentPlayer().health)
    }

    @Test
    fun `Telepathy at level 3 shows the vitals, power and inventory of the player looked at`() {
        launcher.join("Alex")
        launcher.run("/compoundv give Alex flight")
        // Alex is the current player here, so he receives the 5 bread.
        launcher.run("give minecraft:bread 5")
        launcher.join("Steve")
        launcher.run("/compoundv give Steve telepathy")
        launcher.run("/compoundv setlevel Steve 3")
        launcher.run("look Alex")
        launcher.run("press activate_power")
        // The buffer is emptied so the checks read only the screen dump.
        output.reset()
        launcher.run("screen")
        val screen = output.toString()
        // The § sequences are Minecraft formatting codes inside the shown text, so the expected
        // strings include them.
        assertTrue(screen.contains("Alex") && screen.contains("Hunger: §f20/20") && screen.contains("Power: §fFlight"), screen)
        assertTrue(screen.contains("bread x5"), screen)
    }

    @Test
    fun `Temporal Displacement hides and freezes a zombie in the air for 5 s, then it falls`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve temporal_displacement")
        launcher.run("spawn minecraft:zombie 2.5 68 0.5")
        val zombie = mobs(EntityType.f_20501_).single()
        launcher.run("press activate_power")
        // The zombie's y at the press must hold for 50 ticks while it is invisible and hidden.
        // After 70 more ticks, 120 in all or 6 s, it has fallen to the ground at 64.
        val y = zombie.y
        launcher.run("tick 50")
        assertEquals(y, zombie.y)
        assertTrue(zombie.isInvisible && TimeStopManager.isEntityTemporallyHidden(zombie.uuid))
        launcher.run("tick 70")
        assertEquals(64.0, zombie.y)
        assertFalse(zombie.isInvisible || TimeStopManager.isFrozen(zombie.uuid))
    }

    @Test
    fun `Trade Offer swaps the held items when the player looked at accepts on its screen`() {
        val alex = launcher.join("Alex")
        launcher.run("give minecraft:bread 5")
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve trade_offer")
        launcher.run("give minecraft:iron_sword")
        // The sword's item is read before the trade. After Alex clicks Accept, each slot 0 holds
        // the other's item, and Steve's now holds the 5 bread.
        val sword = steve.inventory.getItem(0).item
        launcher.run("look Alex")
        launcher.run("press activate_power")
        launcher.run("switch Alex")
        launcher.run("click Accept")
        assertEquals(sword, alex.inventory.getItem(0).item)
        assertEquals(5, steve.inventory.getItem(0).count)
    }

    @Test
    fun `Compress packs a zombie and a chest with its diamonds into cells and lets them out again`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve compress")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        launcher.run("look minecraft:zombie")
        // Pressing at the zombie removes it from the level. The next press releases it and leaves
        // the main hand empty.
        launcher.run("press activate_power")
        assertTrue(steve.level().getAllEntities().none { it.type == EntityType.f_20501_ })
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        assertTrue(steve.level().getAllEntities().any { it.type == EntityType.f_20501_ })
        assertTrue(steve.mainHandItem.isEmpty)
        launcher.run("give chest")
        // A chest is placed at 1, 64, 0 and opened with useon. The 3 diamonds are shift-clicked in
        // before esc closes it.
        launcher.run("place 1 64 0")
        launcher.run("give diamond 3")
        launcher.run("useon 1 64 0")
        launcher.run("clickslot 54 shift")
        launcher.run("esc")
        launcher.run("look 1.5 64.5 0.5")
        launcher.run("/compoundv removecooldown Steve")
        // Compressing the looked-at chest leaves air. Releasing it puts the chest back with the 3
        // diamonds in its first slot.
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
        // The press copies Alice's blink as Steve's assigned power and tells her. A second press
        // blinks him past z 5.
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
        // Alex stands 2 blocks to the user's other side. The buff must reach him while the zombie
        // at x 2.5 is hurt and pushed past x 3.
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
        // 60 ticks make up the 3 s charge. Once Ghost is shifted, the client level of Ghost, the
        // current player, holds no Watcher entity.
        launcher.run("tick 60")
        assertTrue(DimensionalShiftPower.isShifted(ghost.uuid))
        assertNull(Minecraft.getInstance().f_91073_!!.getEntity(watcher.id))
        // Breaking a block while shifted must leave it unchanged.
        launcher.run("break 2 63 0")
        assertTrue(ghost.level().getBlockState(BlockPos(2, 63, 0)).`is`(Blocks.GRASS_BLOCK))
        launcher.run("switch Watcher")
        // Watcher cannot see Ghost either. 300 more ticks, the 15 s, end the shift and Ghost
        // reappears.
        assertNull(Minecraft.getInstance().f_91073_!!.getEntity(ghost.id))
        launcher.run("tick 300")
        assertFalse(DimensionalShiftPower.isShifted(ghost.uuid))
        assertNotNull(Minecraft.getInstance().f_91073_!!.getEntity(ghost.id))
    }
}
