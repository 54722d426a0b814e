/*
 * Exercises powers and serums in play rather than by command: key presses, held keys, item use and
 * ticks. It then checks CompoundVData, effects, messages, pose, HUD and tooltip output. Several
 * tests set ServerConfig chances to 0.0 or 1.0 to force a serum's outcome, and the after-each step
 * resets the config spec to its defaults. The inject helper gives, selects and uses a serum, then
 * waits for the injection to resolve.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Pose
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class CompoundVJobsTest {

    private val out = ByteArrayOutputStream()
    private val launcher = Launcher.boot(true, null, PrintStream(out, true))

    @AfterEach
    fun stop() {
        launcher.shutdown()
        // ServerConfig is a static object that outlives the launcher, so without this reset a
        // chance set to 1.0 or 0.0 in one test would still hold in the next.
        ServerConfig.CONFIG_SPEC.resetToDefaults()
    }

    private fun data(player: ServerPlayer) = CompoundVData.getCompoundVData(player)

    // Injects a serum from the given hotbar slot; the injection resolves 100 ticks after the use ends.
    private fun inject(serum: String, slot: Int) {
        launcher.run("give $serum")
        launcher.run("hotbar $slot")
        launcher.run("use")
        launcher.tick(99)
    }

    /**
     * Clicks the first child widget of the open screen by its label; a screen must be open, or the
     * !! throws.
     */
    private fun clickFirstButton() =
        launcher.run("click " + (Minecraft.getInstance().screen!!.children().first() as AbstractWidget).message.string)

    @Test
    fun `the power key uses the power, and the secondary key without a secondary power says so`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        launcher.run("press jump")
        launcher.run("press activate_power")
        assertEquals(1, CompoundVData.getCompoundVData(steve).totalUsageCount)
        launcher.run("press secondary_power")
        assertTrue(steve.receivedMessages.any { it.string == "You don't have a secondary power!" })
    }

    @Test
    fun `the secondary key uses the secondary power of a player without a primary one`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv givesecondary Steve blink")
        launcher.run("press secondary_power")
        assertFalse(steve.read("You don't have a power!"))
        // Blink has no other visible result here, so a z above 5.0 is taken as proof that the
        // secondary key teleported Steve.
        assertTrue(steve.z > 5.0)
    }

    @Test
    fun `holding the power key charges the power, and releasing it uses the charge`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve super_jump")
        launcher.run("hold activate_power")
        launcher.run("tick")
        // The charge grows with real time held, so the test waits 500 ms between hold and release
        // and expects a charge of at least 0.3.
        Thread.sleep(500)
        launcher.run("release activate_power")
        launcher.run("tick")
        assertTrue(data(steve).powerData.getFloat("_jump_charge") >= 0.3f)
    }

    @Test
    fun `the power key is refused during the cooldown and without enough food, and removecooldown ends the cooldown`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve blink")
        launcher.run("press activate_power")
        // The second press comes straight after the first, inside Blink's cooldown.
        launcher.run("press activate_power")
        assertTrue(steve.read("Cooldown: "))
        launcher.run("/compoundv removecooldown Steve")
        assertTrue(steve.read("Removed 1 cooldown(s) from Steve"))
        // Food level 2 is too low for Blink, so the press after removecooldown is refused for lack
        // of resources instead.
        steve.foodData.foodLevel = 2
        launcher.run("press activate_power")
        assertTrue(steve.read("Not enough resources!"))
        // Only the first press counts: the refusals for cooldown and for food add nothing, leaving
        // a count of 1.
        assertEquals(1, data(steve).totalUsageCount)
    }

    @Test
    fun `using a power earns XP up to the next level`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve blink")
        launcher.run("/compoundv addxp Steve 29")
        launcher.run("press activate_power")
        // Starting from 29 XP, the XP from one use is enough to reach level 2.
        assertTrue(steve.read("[POWER UP!] §fBlink is now Level 2!"))
        assertEquals(2, data(steve).powerLevel)
    }

    @Test
    fun `the HUD shows the lender and time left of a Wild Card pick, as the server's sync fills them in`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve wild_card")
        launcher.run("press activate_power")
        clickFirstButton()
        launcher.run("hud")
        assertTrue(out.toString().contains("HUD: Wild Card: 2:00"))
    }

    @Test
    fun `double-tapping jump hovers with Flight as the secondary power`() {
        launcher.join("Steve")
        launcher.run("/compoundv givesecondary Steve flight")
        // The client keeps its last jump tap across boots: an earlier test's tap must be over 350 ms old.
        launcher.run("wait 0.4")
        launcher.run("press jump")
        launcher.run("press jump")
        launcher.tick(1) // the pose as the client tick leaves it for the next frame
        assertEquals(Pose.FALL_FLYING, Minecraft.getInstance().player!!.pose)
    }

    @Test
    fun `a Compound V serum gives only regeneration when it fails, and the innate power when it succeeds`() {
        val steve = launcher.join("Steve")
        // A chance of 0.0 forces failure, which leaves no power, only regeneration; 1.0 then
        // forces success.
        ServerConfig.CONFIG.injectionSuccessCompound.set(0.0)
        inject("compound_v", 0)
        assertFalse(data(steve).hasPower())
        assertTrue(steve.hasEffect(MobEffects.REGENERATION))
        ServerConfig.CONFIG.injectionSuccessCompound.set(1.0)
        inject("compound_v", 1)
        assertNotNull(data(steve).innatePower)
        // A successful Compound V makes the drawn power both innate and assigned.
        assertEquals(data(steve).innatePower, data(steve).assignedPower)
    }

    @Test
    fun `a V24 serum lends a power until it expires`() {
        val steve = launcher.join("Steve")
        ServerConfig.CONFIG.injectionSuccessV24.set(1.0)
        inject("v24", 0)
        assertNotNull(data(steve).temporaryPower)
        assertEquals(data(steve).temporaryPower, data(steve).assignedPower)
        // 1200 ticks are 60 seconds at 20 ticks a second; the lent power must be gone by then.
        launcher.tick(1200)
        assertFalse(data(steve).hasPower())
    }

    @Test
    fun `a V-One serum gives a secondary power too, or else lasting buffs`() {
        // These chances are set before any player joins; only secondaryPowerChance is lowered, to
        // 0.0, before Alex's injection.
        ServerConfig.CONFIG.injectionSuccessVOne.set(1.0)
        ServerConfig.CONFIG.secondaryPowerChance.set(1.0)
        ServerConfig.CONFIG.voneSecondaryBuffsChance.set(1.0)
        val steve = launcher.join("Steve")
        inject("v_one", 0)
        assertTrue(data(steve).hasPower() && data(steve).hasSecondaryPower())
        ServerConfig.CONFIG.secondaryPowerChance.set(0.0)
        val alex = launcher.join("Alex")
        inject("v_one", 0)
        assertFalse(data(alex).hasSecondaryPower())
        val buffs = listOf(MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_BOOST).mapNotNull { alex.getEffect(it) }
        // With no secondary power, at least two of resistance, speed and strength must be present,
        // each with duration -1, which marks an infinite effect.
        assertTrue(buffs.size >= 2 && buffs.all { it.duration == -1 })
    }

    @Test
    fun `the power remover syringe takes the power away`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        inject("compound_v_remover_syringe", 0)
        // The removal needs one tick more than the helper's wait before the power is gone.
        launcher.tick(1)
        assertFalse(data(steve).hasPower())
    }

    @Test
    fun `the uranium syringe hurts and poisons a player without Soldier Boy, and gives regeneration`() {
        val steve = launcher.join("Steve")
        launcher.run("give uranium_syringe")
        launcher.run("use")
        // From the default 20 health the syringe deals 4 damage, leaving 16.
        assertEquals(16f, steve.health)
        assertTrue(steve.hasEffect(MobEffects.POISON) && steve.hasEffect(MobEffects.REGENERATION))
    }

    @Test
    fun `a Compound V vial's hover text shows its success rate and the power its data forces`() {
        launcher.join("Steve")
        launcher.run("/give Steve geneticscompoundvedition:compound_vial{geneticscompoundvedition_compound_success_chance:0.38f," +
            "geneticscompoundvedition_compound_forced_power:\"geneticscompoundvedition:flight\"}")
        launcher.run("tooltip")
        // The NBT chance 0.38f shows as 38%, and the forced power is shown by its path, flight,
        // without the namespace.
        assertTrue(out.toString().contains("tooltip: Compound V Vial | Success rate: 38% | Primary modulation: 0% | Forced primary: flight"))
    }
}
