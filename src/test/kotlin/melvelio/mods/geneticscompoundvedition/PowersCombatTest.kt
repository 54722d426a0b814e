/*
 * Runs the COMBAT powers the way a player would: giving the power, pressing activate_power,
 * sneaking, attacking and ticking, mostly against a zombie spawned a few blocks south of Steve at
 * x 0.5. Each test checks damage, effects or positions on the target and the cost on Steve's food
 * or health. When a second player joins, the next commands act for that player until Steve joins
 * again. Each test boots its own launcher.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.Arrow
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category COMBAT (but Pyrokinesis and Blood Weapon, in PowersCombatMobilityTest), one test each,
// used as a player uses them.
class PowersCombatTest {

    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    @AfterEach
    fun stop() = launcher.shutdown()

    /**
     * Returns the first zombie in the overworld, read fresh on each call so that its health and
     * effects are current.
     */
    private fun zombie() = launcher.server.overworld().getAllEntities().first { it.type == EntityType.f_20501_ } as LivingEntity

    @Test
    fun `Clone spawns a clone with a third of its owner's health for 10 health and swaps places with it from its HUD`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve clone")
        launcher.run("press activate_power")
        // 25 ticks give the clone time to appear.
        launcher.run("tick 25")
        val clone = steve.level().getAllEntities().filterIsInstance<PlayerCloneEntity>().single()
        // A third of Steve's 20 health, about 6.67.
        assertEquals(20f / 3, clone.maxHealth, 0.01f)
        // Spawning the clone cost 10 health: 20 to 10.
        assertEquals(10f, steve.health)
        // The spawn's penalty pushed Steve away from the spot where his clone stands.
        assertTrue(steve.z > 2.0)
        // Sneaking with the power key opens the HUD, whose Swap button trades places with the
        // clone.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        launcher.run("click Swap")
        // Steve is back at z 0.5, the clone's spot, while the clone now stands where Steve was
        // pushed.
        assertEquals(0.5, steve.z, 0.01)
        assertTrue(clone.z > 2.0)
    }

    @Test
    fun `Crowd Power at level 3 gives Speed and Resistance while a zombie looks at its user`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve crowd_power")
        launcher.run("/compoundv setlevel Steve 3")
        // A new zombie looks south: this one looks away from Steve, the next one at him.
        launcher.run("spawn minecraft:zombie 0.5 64 5.5")
        // 40 ticks with a zombie looking away must give no Speed.
        launcher.run("tick 40")
        assertFalse(steve.hasEffect(MobEffects.MOVEMENT_SPEED))
        launcher.run("spawn minecraft:zombie 0.5 64 -4.5")
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.MOVEMENT_SPEED))
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_RESISTANCE))
    }

    @Test
    fun `Cryo Breath freezes the water ahead into ice and stuns and chills a zombie in its cone`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve cryo_breath")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        launcher.run("give minecraft:water_bucket")
        // Empties the bucket on top of the block at (0, 63, 3), placing water at (0, 64, 3).
        launcher.run("useon 0 63 3 up")
        launcher.run("press activate_power")
        // The breath reaches its 3 blocks after 5 s.
        launcher.run("tick 110")
        // The water at (0, 64, 3) must now be the frozen block.
        assertTrue(steve.level().getBlockState(BlockPos(0, 64, 3)).`is`(Blocks.f_50126_))
        // Amplifier 127 on slowness holds the zombie still.
        assertEquals(127, zombie().getEffect(MobEffects.MOVEMENT_SLOWDOWN)!!.amplifier)
        assertTrue(zombie().health < 20f)
        // The breath cost 1 food.
        assertEquals(19, steve.foodData.foodLevel)
    }

    @Test
    fun `Damage Control passes the hits its user takes to the zombie he hit last`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve damage_control")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        // Steve hits the zombie first, making it the target that later hits are passed to.
        launcher.run("attack minecraft:zombie")
        launcher.run("press activate_power")
        launcher.run("tick 20")
        launcher.join("Alex")
        // Alex, now the current player, hits Steve.
        launcher.run("attack Steve")
        assertEquals(20f, steve.health)
        // The zombie is down 2: 1 from Steve's bare-fist hit and 1 passed on from Alex's hit,
        // while Steve keeps his 20.
        assertEquals(18f, zombie().health)
        // 3 food used in all by the power.
        assertEquals(17, steve.foodData.foodLevel)
    }

    @Test
    fun `Eagle Archer turns its user's arrow to a zombie he does not aim at`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve eagle_archer")
        launcher.run("spawn minecraft:zombie 6.5 64 0.5")
        launcher.run("give minecraft:bow")
        launcher.run("give minecraft:arrow 4")
        launcher.run("press activate_power")
        // Steve looks south; the zombie stands east.
        launcher.run("use 20")
        launcher.run("tick 10")
        assertTrue(zombie().health < 20f)
        assertTrue(steve.foodData.foodLevel < 20)
    }

    @Test
    fun `Electrokinesis' beam hurts and slows a zombie, and crouching it calls lightning that regenerates`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve electrokinesis")
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        launcher.run("look minecraft:zombie")
        // The first press starts the beam, and 40 ticks let it hit the zombie.
        launcher.run("press activate_power")
        launcher.run("tick 40")
        assertTrue(zombie().health < 20f)
        assertTrue(zombie().hasEffect(MobEffects.MOVEMENT_SLOWDOWN))
        assertTrue(steve.foodData.foodLevel < 20)
        // A second press stops the beam before sneaking for the lightning.
        launcher.run("press activate_power")
        launcher.run("sneak on")
        launcher.run("press activate_power")
        assertTrue(steve.level().getAllEntities().any { it.type == EntityType.f_20465_ })
        assertTrue(steve.hasEffect(MobEffects.REGENERATION))
        // Steve takes no harm from his own lightning.
        assertEquals(20f, steve.health)
    }

    @Test
    fun `Laser Eyes burns a zombie for 2 a second, and for 6 in crouched precision mode`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve laser_eyes")
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        // 21 ticks, just over one second: 20 to 18.
        launcher.run("tick 21")
        assertEquals(18f, zombie().health)
        launcher.run("sneak on")
        // Sneaking for 20 more ticks switches to precision mode, which takes the zombie from 18 to
        // 12.
        launcher.run("tick 20")
        assertEquals(12f, zombie().health)
        assertEquals(17, steve.foodData.foodLevel)
        assertTrue(steve.hasEffect(MobEffects.NIGHT_VISION))
    }

    @Test
    fun `Powerplex stores the hits its user takes in Absorb Mode and fires them as a beam at a zombie`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve powerplex")
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        launcher.run("look minecraft:zombie")
        launcher.run("sneak on")
        // Sneaking with the power key turns on Absorb Mode.
        launcher.run("press activate_power")
        launcher.run("sneak off")
        // Alex joins, becoming the current player, and stands 3 blocks west of Steve to hit him.
        launcher.join("Alex").teleportTo(-2.5, 64.0, 0.5)
        launcher.run("attack Steve")
        // The gap between the hits lets Steve's damage cooldown pass, so the second hit counts.
        launcher.run("tick 20")
        launcher.run("attack Steve")
        // Absorbed hits take a tenth of their damage.
        assertEquals(19.8f, steve.health, 0.01f)
        // Joining Steve again makes him the current player for the press.
        launcher.join("Steve")
        launcher.run("press activate_power")
        // A level-1 beam charges in 3 s and fires by itself: tier 1, 8 x 0.75.
        launcher.run("tick 70")
        // 20 - 6 from the level-1 beam.
        assertEquals(14f, zombie().health)
    }

    @Test
    fun `Projectile Deflection holds an arrow in the air and sends it where its user looks`() {
        launcher.join("Deflector")
        launcher.run("/compoundv give Deflector projectile_deflection")
        launcher.run("spawn minecraft:arrow 0.5 66 6.5")
        // An arrow in flight towards the player (a slow one is not held).
        val arrow = launcher.server.overworld().getAllEntities().filterIsInstance<Arrow>().single()
        // Sends the arrow at 0.6 blocks a tick toward the player at z 0.5.
        arrow.deltaMovement = Vec3(0.0, 0.0, -0.6)
        launcher.run("press activate_power")
        // The arrow's position once caught; it must not move for the next 10 ticks.
        val held = arrow.position()
        launcher.run("tick 10")
        assertEquals(held, arrow.position())
        launcher.run("look 10 ~ 0.5")
        // Facing east, the second press releases the arrow that way: x grows while z stays where
        // it was held.
        launcher.run("press activate_power")
        launcher.run("tick 2")
        assertTrue(arrow.x > 1.5)
        assertEquals(held.z, arrow.z, 0.01)
    }

    @Test
    fun `Radioactivity Field poisons, sickens and hurts a zombie nearby`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve radioactivity_field")
        launcher.run("spawn minecraft:zombie 0.5 64 3.5")
        launcher.run("press activate_power")
        launcher.run("tick 40")
        assertTrue(zombie().hasEffect(MobEffects.POISON))
        assertTrue(zombie().hasEffect(MobEffects.CONFUSION))
        assertTrue(zombie().health < 20f)
        assertTrue(steve.foodData.foodLevel < 20)
        // The field harms the zombie but not its user.
        assertEquals(20f, steve.health)
    }

    @Test
    fun `Regeneration regenerates its user out of combat and stops for a while after a hit`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve regeneration")
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.REGENERATION))
        // Keeping the effect going for 40 ticks cost 2 food.
        assertEquals(18, steve.foodData.foodLevel)
        launcher.join("Alex")
        launcher.run("attack Steve")
        // Within 5 s of the hit nothing renews the effect.
        launcher.run("tick 80")
        assertFalse(steve.hasEffect(MobEffects.REGENERATION))
    }

    @Test
    fun `Soldier Boy strengthens its user, whose bare fist hits harder and, crouched, launches a zombie`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve soldier_boy")
        // 40 ticks for the passive effects to be applied.
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_RESISTANCE))
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST))
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        launcher.run("attack minecraft:zombie")
        // A bare-fist hit does 2.5 damage.
        assertEquals(17.5f, zombie().health)
        launcher.run("sneak on")
        launcher.run("tick 20")
        launcher.run("attack minecraft:zombie")
        launcher.run("tick")
        // The crouched hit throws the zombie up above y 65 and south past z 4, away from Steve.
        assertTrue(zombie().y > 65.0)
        assertTrue(zombie().z > 4.0)
    }

    @Test
    fun `Soldier Boy Upgraded plays its song on crouch, and a 5 s charged blast hurts and strips a powered player`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve soldier_boy_upgraded")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        val alex = launcher.join("Alex")
        launcher.run("/compoundv give Alex flight")
        // Alex, holding the flight power, stands beside the zombie in the blast's path.
        alex.teleportTo(1.5, 64.0, 2.5)
        // Joining Steve again makes him the current player.
        launcher.join("Steve")
        launcher.run("sneak on")
        launcher.run("press activate_power")
        assertTrue(CompoundVData.getCompoundVData(steve).powerData.getBoolean("_sb_song_playing"))
        launcher.run("sneak off")
        launcher.run("hold activate_power")
        // Holding the key for 5.2 s is just past the 5 s charge.
        launcher.run("wait 5.2")
        launcher.run("release activate_power")
        launcher.run("tick")
        assertTrue(zombie().health < 20f)
        assertTrue(zombie().deltaMovement.z > 1.0)
        assertTrue(alex.health < 20f)
        assertNull(CompoundVData.getCompoundVData(alex).assignedPower)
        // The blast cost 5 food.
        assertEquals(15, steve.foodData.foodLevel)
        // Suppressed for 5 minutes: a player who is away when they end gets the power back on return.
        launcher.run("leave Alex")
        // 6000 ticks at 20 per second are the 5 minutes of suppression.
        launcher.run("tick 6000")
        val back = launcher.join("Alex")
        // One tick after rejoining, the power is given back.
        launcher.run("tick")
        assertEquals(OtherUtil.modResource("flight"), CompoundVData.getCompoundVData(back).assignedPower)
    }

    @Test
    fun `Stun holds the zombie its user looks at, and refuses when he looks at nothing`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve stun")
        launcher.run("spawn minecraft:zombie 0.5 64 4.5")
        // Faces east, away from the zombie at z 4.5, so the stun finds no target.
        launcher.run("look 10 ~ 0.5")
        launcher.run("press activate_power")
        assertTrue(steve.receivedMessages.any { it.string.contains("No valid target in sight.") })
        // The refusal costs no food.
        assertEquals(20, steve.foodData.foodLevel)
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        // Slowness amplifier 10 on the zombie, and the stun cost 2 food.
        assertEquals(10, zombie().getEffect(MobEffects.MOVEMENT_SLOWDOWN)!!.amplifier)
        assertTrue(zombie().hasEffect(MobEffects.WEAKNESS))
        assertEquals(18, steve.foodData.foodLevel)
    }

    @Test
    fun `Super Strength multiplies its user's bare-fist hits, launches when crouched and digs stone fast`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve super_strength")
        launcher.run("spawn minecraft:zombie 0.5 64 2.5")
        launcher.run("attack minecraft:zombie")
        // (1 + 3) x 1.5
        assertEquals(14f, zombie().health)
        launcher.run("sneak on")
        launcher.run("tick 20")
        launcher.run("attack minecraft:zombie")
        launcher.run("tick")
        assertTrue(zombie().y > 65.0)
        launcher.run("sneak off")
        // The game time before breaking the block, to count the ticks it takes.
        val start = launcher.server.overworld().gameTime
        // Stone takes a bare hand 46 ticks.
        launcher.run("break 1 59 0")
        assertTrue(steve.level().getBlockState(BlockPos(1, 59, 0)).isAir)
        // Well under the 46 ticks a bare hand needs.
        assertTrue(launcher.server.overworld().gameTime - start < 15)
    }
}
