/*
 * Drives seven mobility powers through a booted game launcher the way a player would. Each test
 * joins a player, grants one power with a /compoundv command, then sends presses, looks, sneaks
 * and ticks through launcher.run and checks position, effects, health or food afterwards. The
 * launcher is built per test instance and shut down after each test, so world state does not carry
 * over; the Flight test's comment names the one client value that does. Cooldowns are cleared with
 * removecooldown between uses rather than waited out.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import net.minecraft.core.BlockPos
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// The powers of category MOBILITY that PowersCombatMobilityTest leaves, one test each, used as a player uses them.
class PowersMobilityTest {

    /**
     * Console output goes to a throwaway buffer and is never read here. Under JUnit's default
     * per-method lifecycle, each test boots its own launcher through this field.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(ByteArrayOutputStream(), true))

    /**
     * Shuts the launcher down after every test so the next boot starts from a fresh server.
     */
    @AfterEach
    fun stop() = launcher.shutdown()

    /**
     * Returns the first overworld entity of the given type, cast to LivingEntity. It throws if
     * none exists or if the cast fails, so call it only after the matching spawn command.
     */
    private fun mob(type: EntityType<*>) = launcher.server.overworld().getAllEntities().first { it.type == type } as LivingEntity

    @Test
    fun `Blink teleports its user 10 blocks along his look, feet on the ground, and 5 blocks back onto the ground with the back key held`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve blink")
        launcher.run("look 20 ~ 0.5")
        launcher.run("press activate_power")
        // The player starts at x 0.5, so a 10-block blink along +x lands at 10.5 with his feet at
        // y 64, and confusion comes with it.
        assertEquals(10.5, steve.x, 0.01)
        assertEquals(64.0, steve.y, 0.01)
        assertTrue(steve.hasEffect(MobEffects.CONFUSION))
        // Clearing the cooldown lets the second press fire at once. The back key is held only
        // across that press, and the 5-block move back gives x 5.5.
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("hold back")
        launcher.run("press activate_power")
        launcher.run("release back")
        assertEquals(5.5, steve.x, 0.1)
        assertEquals(64.0, steve.y, 0.01)
    }

    @Test
    fun `Density Control's heavy mode makes its user strong and his crouched landing blasts a zombie, its light mode makes him float`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve density_control")
        launcher.run("press activate_power")
        launcher.run("spawn minecraft:zombie 2 64 0")
        val zombie = mob(EntityType.f_20501_)
        // Lifted to y 76, 12 blocks above the ground at 64, the crouched user falls and lands
        // within the 40 ticks, near the zombie at x 2.
        steve.teleportTo(0.5, 76.0, 0.5)
        launcher.run("sneak on")
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST) && steve.hasEffect(MobEffects.DAMAGE_RESISTANCE))
        // Heavy mode is also checked through this attribute at 1.0. Health stays at 20, so the
        // landing costs the user nothing while the zombie is hurt.
        assertEquals(1.0, steve.getAttributeValue(Attributes.f_22278_), 0.01)
        assertEquals(20f, steve.health)
        assertTrue(zombie.health < zombie.maxHealth)
        // The final check needs two presses with the cooldown cleared between them to find light
        // mode, with slow falling present and strength gone.
        launcher.run("press activate_power")
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        launcher.run("sneak off")
        launcher.run("tick")
        assertTrue(steve.hasEffect(MobEffects.SLOW_FALLING) && !steve.hasEffect(MobEffects.DAMAGE_BOOST))
    }

    @Test
    fun `Flight's hover holds its user in the air for food, and a dash from there throws him along his look`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        // The client keeps its last jump tap across boots: an earlier test's tap must be over 350 ms old.
        launcher.run("wait 0.4")
        // Two quick jump taps start the hover. After 60 ticks the user must still be above y 65
        // and must have paid food below 20.
        launcher.run("press jump")
        launcher.run("press jump")
        launcher.run("tick 60")
        assertTrue(steve.y > 65.0)
        assertTrue(steve.foodData.foodLevel < 20)
        // The user looks along +x and presses while hovering. The dash must carry him past x 10
        // within 10 ticks and leave mayfly off.
        launcher.run("look 20 ~ 0.5")
        launcher.run("press activate_power")
        launcher.run("tick 10")
        assertTrue(steve.x > 10.0)
        assertFalse(steve.abilities.mayfly)
    }

    @Test
    fun `Primate Feet speeds up a barefoot player, who earns XP sprinting, and not one in boots`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve primate_feet")
        launcher.run("sprint on")
        launcher.run("tick 40")
        assertTrue(steve.hasEffect(MobEffects.MOVEMENT_SPEED))
        assertTrue(CompoundVData.getCompoundVData(steve).powerXP > 0)
        // The boots are given and then worn with use. Over the next 100 ticks the speed effect
        // must lapse.
        launcher.run("give iron_boots")
        launcher.run("use")
        launcher.run("tick 100")
        assertFalse(steve.hasEffect(MobEffects.MOVEMENT_SPEED))
    }

    @Test
    fun `Super Jump breaks the ground under its user, throws him high, and his landing hurts a zombie nearby`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve super_jump")
        launcher.run("spawn minecraft:zombie 2.5 64 0.5")
        val zombie = mob(EntityType.f_20501_)
        // The power charges while the key is held, and the 0.5 s wait is the time between hold and
        // release.
        launcher.run("hold activate_power")
        launcher.run("wait 0.5")
        launcher.run("release activate_power")
        launcher.run("tick 10")
        assertTrue(steve.y > 66.0)
        // Ten ticks after release the user is above y 66 and a ground block next to his start is
        // gone.
        assertTrue(steve.level().getBlockState(BlockPos(1, 63, 1)).isAir)
        // 80 more ticks let him land unhurt at 20 health, while the zombie from x 2.5 is hurt and
        // pushed past x 5.
        launcher.run("tick 80")
        assertTrue(steve.onGround())
        assertEquals(20f, steve.health)
        assertTrue(zombie.health < zombie.maxHealth && zombie.x > 5.0)
    }

    @Test
    fun `Super Speed gives a burst a second press ends, dodges a hit in dodge mode, and teleports along the look on a crouched hold`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve super_speed")
        launcher.run("press activate_power")
        // The burst gives speed at amplifier 4, and a second press removes it entirely.
        assertEquals(4, steve.getEffect(MobEffects.MOVEMENT_SPEED)!!.amplifier)
        launcher.run("press activate_power")
        assertFalse(steve.hasEffect(MobEffects.MOVEMENT_SPEED))
        // Sneaking switches the press to dodge mode. Sneak stays on for the rest of the test, so
        // the later holds are crouched holds.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        // Alex joins, and the following commands act as him until switch Steve; his attack must
        // leave Steve at 20 health and over 3 blocks away.
        val alex = launcher.join("Alex")
        launcher.run("look Steve")
        launcher.run("attack Steve")
        assertEquals(20f, steve.health)
        assertTrue(steve.distanceTo(alex) > 3.0)
        launcher.run("switch Steve")
        // Straight down into the ground there is nowhere to land, and no hunger is paid.
        launcher.run("look ~ ~-20 ~0.01")
        // Food is read before the downward hold so the check can show that the blocked teleport
        // paid no hunger.
        val food = steve.foodData.foodLevel
        launcher.run("hold activate_power")
        launcher.run("wait 0.4")
        launcher.run("release activate_power")
        launcher.run("tick 10")
        assertEquals(food, steve.foodData.foodLevel)
        launcher.run("look ~20 ~ ~")
        // After turning 20 in yaw, the crouched hold must move the user 10 blocks along x from
        // this reading, within 0.6.
        val x = steve.x
        launcher.run("hold activate_power")
        launcher.run("wait 0.4")
        launcher.run("release activate_power")
        launcher.run("tick 10")
        assertEquals(x + 10.0, steve.x, 0.6)
    }

    @Test
    fun `Swap Position swaps its user with the zombie he looks at, and a marked zombie with a cow`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve swap_position")
        launcher.run("spawn minecraft:zombie 0.5 64 6.5")
        launcher.run("spawn minecraft:cow 6.5 64 0.5")
        val zombie = mob(EntityType.f_20501_)
        val cow = mob(EntityType.f_20557_)
        // The zombie stands at z 6.5, so the swap puts the user there and the zombie at the user's
        // start z 0.5.
        launcher.run("look minecraft:zombie")
        launcher.run("press activate_power")
        assertEquals(6.5, steve.z, 0.01)
        assertEquals(0.5, zombie.z, 0.01)
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("look minecraft:zombie")
        // A crouched press marks the looked-at zombie instead of swapping. The later uncrouched
        // press at the cow swaps the marked zombie with the cow, exchanging their x of 0.5 and
        // 6.5.
        launcher.run("sneak on")
        launcher.run("press activate_power")
        launcher.run("sneak off")
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("look minecraft:cow")
        launcher.run("press activate_power")
        assertEquals(6.5, zombie.x, 0.01)
        assertEquals(0.5, cow.x, 0.01)
    }
}
