/*
 * Drives the /compoundv command end to end through a booted game launcher. Players join, and
 * commands, key presses, clicks and switches of the current player run as text lines. Assertions
 * then read a player's chat text, their CompoundVData or the captured console output. Each test
 * boots its own launcher and shuts it down afterwards, so powers, cooldowns and links do not carry
 * over from one test to the next.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class CompoundVCommandTest {

    /**
     * Collects everything the launcher prints; the Wild Card test searches it for the HUD line.
     */
    private val out = ByteArrayOutputStream()
    /**
     * JUnit creates a new instance for each test method by default, so every test boots a fresh
     * launcher; autoflush pushes each printed line into out before the assertions read it.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(out, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    /**
     * Shorthand for the player's Compound V data, which holds the assigned, innate, secondary and
     * temporary powers, the level, the XP and the power data.
     */
    private fun data(player: ServerPlayer) = CompoundVData.getCompoundVData(player)

    @Test
    fun `give, info and list show the power, and getpowerinfo reads its guide`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        launcher.run("/compoundv info")
        launcher.run("/compoundv list")
        launcher.run("/compoundv getpowerinfo")
        assertTrue(steve.read("Gave power §fFlight §ato §fSteve"))
        assertTrue(steve.read("Power: §fFlight"))
        // The header fixes the power count at 66, so adding or removing a registered power makes
        // this assertion fail.
        assertTrue(steve.read("=== Compound V Powers (66) ==="))
        assertTrue(steve.read("=== Power Guide: Flight ==="))
    }

    @Test
    fun `givesecondary, setsecondarylevel, infosecondarypower, getpowerinfosecondary and removesecondary act on the secondary slot`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv givesecondary Steve blink")
        launcher.run("/compoundv setsecondarylevel Steve 3")
        launcher.run("/compoundv infosecondarypower")
        launcher.run("/compoundv getpowerinfosecondary")
        assertTrue(steve.read("Level: 3/5"))
        assertTrue(steve.read("=== Secondary Power Guide: Blink ==="))
        launcher.run("/compoundv removesecondary Steve")
        assertTrue(steve.read("Secondary power removed from §fSteve"))
        // Beyond the message, the secondary power must really be gone from the data.
        assertNull(data(steve).secondaryPower)
    }

    @Test
    fun `an operator sets another player's level and XP and reads them with info`() {
        val alex = launcher.join("Alex")
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Alex flight")
        launcher.run("/compoundv setlevel Alex 3")
        launcher.run("/compoundv addxp Alex 40")
        launcher.run("/compoundv info Alex")
        assertTrue(steve.read("=== Power Info: Alex ==="))
        assertTrue(steve.read("Level: §f3/5"))
        assertTrue(steve.read("XP: §f40/100"))
        assertEquals(3, data(alex).powerLevel)
        // 40 plus 2147483647 would overflow an Int; the test demands that XP stop at Int.MAX_VALUE
        // instead of wrapping to a negative value.
        launcher.run("/compoundv addxp Alex 2147483647")
        assertEquals(Int.MAX_VALUE, data(alex).powerXP)
    }

    @Test
    fun `reroll draws a power that becomes innate, and resetinnate forgets it`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv reroll Steve")
        val rolled = data(steve)
        assertTrue(rolled.hasPower())
        // A reroll assigns the drawn power and records that same power as innate.
        assertEquals(rolled.assignedPower, rolled.innatePower)
        launcher.run("/compoundv resetinnate Steve")
        assertNull(data(steve).innatePower)
        launcher.run("/compoundv reroll all")
        launcher.run("/compoundv resetinnate all")
        // With only one player joined, all covers exactly one player, hence the count of 1 in both
        // messages.
        assertTrue(steve.read("Rerolled powers for 1 players"))
        assertTrue(steve.read("Reset innate powers for §f1§a players"))
    }

    @Test
    fun `glasscolor, lasereyescolor and resetanchor need their power`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve glass_path")
        launcher.run("/compoundv glasscolor red")
        // A plain give leaves Glass Path below level 4, so the first glasscolor is refused;
        // setlevel 4 then lets the second one through.
        assertTrue(steve.read("Glass Path level 4+ required"))
        launcher.run("/compoundv setlevel Steve 4")
        launcher.run("/compoundv glasscolor red")
        assertEquals("red", data(steve).powerData.getString("_glass_color"))
        launcher.run("/compoundv give Steve laser_eyes")
        launcher.run("/compoundv lasereyescolor 00ff00")
        // The hex argument 00ff00 is stored as the integer 0x00FF00, which is 65280.
        assertEquals(0x00FF00, data(steve).powerData.getInt("laser_color_hex"))
        launcher.run("/compoundv resetanchor")
        // Steve now holds Laser Eyes, so resetanchor is refused; once Hughie's teleport is given,
        // it clears the anchor.
        assertTrue(steve.read("You don't have Hughie's Teleportation."))
        launcher.run("/compoundv give Steve hughie_teleport")
        launcher.run("/compoundv resetanchor")
        assertTrue(steve.read("Anchor cleared."))
    }

    @Test
    fun `leavepocketdimension brings the player back from the pocket dimension`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve pocket_dimension")
        launcher.run("press activate_power")
        // Activating Pocket Dimension moves the current player into the pocket dimension;
        // leavepocketdimension returns them to the overworld.
        assertEquals(PocketDimensionRegistry.POCKET_DIMENSION_KEY, launcher.currentPlayer().level().dimension())
        launcher.run("/compoundv leavepocketdimension")
        assertEquals(Level.OVERWORLD, launcher.currentPlayer().level().dimension())
        assertTrue(launcher.currentPlayer().read("You left the pocket dimension."))
    }

    @Test
    fun `a power is kept over death, and revive deny declines the Revive Joker's way back while revive confirm takes it`() {
        launcher.join("Steve")
        launcher.run("/compoundv give Steve revive_joker")
        launcher.currentPlayer().kill()
        launcher.run("respawn")
        assertEquals(OtherUtil.modResource("revive_joker"), data(launcher.currentPlayer()).assignedPower)
        launcher.run("/compoundv revive deny")
        assertTrue(launcher.currentPlayer().read("Revival declined."))
        launcher.currentPlayer().kill()
        launcher.run("respawn")
        launcher.run("/compoundv revive confirm")
        assertTrue(launcher.currentPlayer().read("Returned to your death site!"))
        // Confirming brings the player back to the death site with 4 health, which is two hearts.
        assertEquals(4f, launcher.currentPlayer().health)
    }

    @Test
    fun `removecooldown after a secondary Wild Card pick gives the secondary slot back and keeps the primary`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve flight")
        launcher.run("/compoundv givesecondary Steve wild_card")
        launcher.run("press secondary_power")
        // Clicks, by its label, whichever choice the Wild Card screen lists first, making the pick
        // without naming a power.
        launcher.run("click " + (Minecraft.getInstance().screen!!.children().first() as AbstractWidget).message.string)
        launcher.run("hud")
        // The HUD line is printed to the captured output; 2:00 is the time left right after the
        // pick.
        assertTrue(out.toString().contains("HUD: Wild Card: 2:00"))
        launcher.run("/compoundv removecooldown Steve")
        val restored = data(steve)
        assertEquals(OtherUtil.modResource("flight"), restored.assignedPower)
        assertEquals(OtherUtil.modResource("wild_card"), restored.secondaryPower)
        // removecooldown must undo the temporary pick: the secondary slot goes back to Wild Card
        // as a lasting power, while Flight stays primary.
        assertFalse(restored.isSecondaryTemporary)
    }

    @Test
    fun `remove, or a give over it, ends Intangible's immunity to damage`() {
        val steve = launcher.join("Steve")
        // Runs the same check twice: once ending Intangible with remove, and once by giving
        // another power over it.
        for (after in listOf("/compoundv remove Steve", "/compoundv give Steve flight")) {
            launcher.run("/compoundv give Steve intangible")
            launcher.run("press activate_power")
            launcher.run(after)
            // The damage check comes 20 ticks after the command, so the test passes only if the
            // immunity has ended within that time.
            launcher.tick(20)
            val health = steve.health
            steve.hurt(steve.damageSources().generic(), 2f)
            // Damage of 2 must lower health by exactly 2; any remaining immunity would leave
            // health unchanged.
            assertEquals(health - 2f, steve.health)
        }
        assertTrue(steve.read("Removed power §fIntangible §afrom §fSteve"))
    }

    @Test
    fun `an unknown power or player is refused`() {
        val steve = launcher.join("Steve")
        launcher.run("/compoundv give Steve nosuchpower")
        launcher.run("/compoundv give Nobody flight")
        assertTrue(steve.read("Power 'nosuchpower' not found!"))
        assertTrue(steve.read("No player was found"))
        assertFalse(data(steve).hasPower())
    }

    // Steve, with Psychic Link, asks Alex (4 blocks away) for a link; Alex is the current player then.
    @Test
    fun `psylink decline turns a link request down, and psylink accept links both, the partner getting the link as a secondary power`() {
        val (steve, alex) = launcher.askPsychicLink()
        launcher.run("/compoundv psylink decline")
        assertTrue(steve.read("Alex declined your psychic link."))
        assertNull(data(alex).secondaryPower)
        launcher.run("switch Steve")
        // Clears Steve's cooldown so that the next power press can send Alex a new link request.
        launcher.run("/compoundv removecooldown Steve")
        launcher.run("press activate_power")
        launcher.run("switch Alex")
        launcher.run("/compoundv psylink accept")
        assertEquals(OtherUtil.modResource("psychic_link"), data(alex).secondaryPower)
        assertEquals("LINKED", steve.persistentData.getString("psylink_state"))
    }

    @Test
    fun `psylink hub_decline keeps the partner out of the psychic hub, and hub_accept takes him in`() {
        val (steve, alex) = launcher.askPsychicLink()
        launcher.run("/compoundv psylink accept")
        launcher.run("switch Steve")
        launcher.run("press activate_power")
        launcher.run("click Psychic Hub")
        assertEquals(PocketDimensionRegistry.POCKET_DIMENSION_KEY, steve.level().dimension())
        launcher.run("switch Alex")
        // Steve's Psychic Hub choice has taken him into the pocket dimension; Alex, who declines
        // the invitation, must stay in the overworld.
        launcher.run("/compoundv psylink hub_decline")
        assertTrue(steve.read("Alex declined the hub invitation."))
        assertEquals(Level.OVERWORLD, alex.level().dimension())
        launcher.run("switch Steve")
        launcher.run("press activate_power")
        launcher.run("click Psychic Hub")
        launcher.run("press activate_power")
        launcher.run("click Psychic Hub")
        launcher.run("switch Alex")
        // After Steve's further hub rounds, hub_accept must move Alex into the pocket dimension as
        // well.
        launcher.run("/compoundv psylink hub_accept")
        assertEquals(PocketDimensionRegistry.POCKET_DIMENSION_KEY, alex.level().dimension())
    }

    @Test
    fun `psylink break ends the link for both, takes the partner's link power and leaves its breaker a recovery time`() {
        val (steve, alex) = launcher.askPsychicLink()
        launcher.run("/compoundv psylink accept")
        launcher.run("switch Steve")
        launcher.run("/compoundv psylink break")
        assertNull(data(alex).secondaryPower)
        // After the break the state reads as empty, since CompoundTag.getString returns an empty
        // string for a missing key.
        assertEquals("", alex.persistentData.getString("psylink_state"))
        launcher.run("press activate_power")
        // Steve's next press is refused with a recovery message.
        assertTrue(steve.read("Your mind is still recovering"))
    }
}
