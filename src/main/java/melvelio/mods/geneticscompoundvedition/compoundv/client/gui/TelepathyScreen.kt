/*
 * Draws a bordered panel with a target's details from an STelepathyDataPacket. Each telepathyLevel
 * threshold adds another block of lines. The checks are cumulative, so level 4 shows the blocks
 * for 2, 3 and 4. m_7856_ fixes where the panel sits and adds the Close button on it, and m_88315_
 * prints the text downward by moving a single y cursor.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import kotlin.math.roundToInt

import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STelepathyDataPacket

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Non-pausing screen that shows a target's info.
 * Displays level-gated information depending on the telepathy level.
 */
class TelepathyScreen(private val data: STelepathyDataPacket) : Screen(Component.m_237113_("Telepathy")) {

    private val panelW = 220
    private val panelH = 280
    private var panelX = 0
    private var panelY = 0

    override fun m_7856_() {
        super.m_7856_()
        // Centres the fixed 220 × 280 panel. For a 480 × 360 area this gives panelX 130 and panelY
        // 40, and puts Close at x 210, y 296.
        panelX = (f_96543_ - panelW) / 2
        panelY = (f_96544_ - panelH) / 2

        m_142416_(
            Button.m_253074_(Component.m_237113_("Close")) {
                Minecraft.m_91087_().m_91152_(null)
            }.m_252987_(panelX + (panelW - 60) / 2, panelY + panelH - 24, 60, 18).m_253136_()
        )
    }

    override fun m_88315_(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        this.m_280273_(poseStack)

        // Panel background
        poseStack.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xC8000000.toInt())
        // Four strips, each 1 pixel thick, trace the top, bottom, left and right edges over the
        // filled background.
        poseStack.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF9B30FF.toInt())
        poseStack.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF9B30FF.toInt())
        poseStack.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, 0xFF9B30FF.toInt())
        poseStack.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF9B30FF.toInt())

        // Each printed line moves y down by 9. Sections add 2 to 4 pixels more as spacing. The
        // text is not clipped to panelH.
        var y = panelY + 8
        val x = panelX + 8

        // Title
        poseStack.m_280137_(f_96547_, "§d§l— ${data.targetName} —", panelX + panelW / 2, y, 0xFFFFFF)
        y += 14

        // Vitals (always shown)
        poseStack.m_280056_(f_96547_, "§c♥ §f${data.hp.roundToInt()} / ${data.maxHp.roundToInt()}", x, y, 0xFFFFFF, false)
        // roundToInt rounds to the nearest whole number, so 19.6 hp shows as 20. Hunger is always
        // shown out of a fixed 20.
        y += 9
        poseStack.m_280056_(f_96547_, "§6Hunger: §f${data.hunger}/20", x, y, 0xFFFFFF, false)
        y += 9
        poseStack.m_280056_(f_96547_, "§aXP: §fLevel ${data.xpLevel}", x, y, 0xFFFFFF, false)
        y += 11

        if (data.telepathyLevel >= 2) {
            // Level 2: power and effects
            val powerStr = if (data.powerName.isEmpty()) "§7No power"
            else "§bPower: §f${data.powerName} §7(L${data.powerLevel})"
            poseStack.m_280056_(f_96547_, powerStr, x, y, 0xFFFFFF, false)
            y += 9

            if (data.potionEffects.isEmpty()) {
                poseStack.m_280056_(f_96547_, "§7No active effects", x, y, 0xFFFFFF, false)
                y += 9
            } else {
                data.potionEffects.forEach { fx ->
                    poseStack.m_280056_(f_96547_, "§5✦ §f$fx", x, y, 0xFFFFFF, false)
                    y += 9
                }
            }
            y += 2
        }

        if (data.telepathyLevel >= 3) {
            // Level 3: armor and inventory
            poseStack.m_280056_(f_96547_, "§6Armor:", x, y, 0xFFFFFF, false); y += 9
            // The armor list is printed in the reverse of its order in the packet.
            data.armorItems.reversed().forEach { a ->
                poseStack.m_280056_(f_96547_, "§7  $a", x, y, 0xFFFFFF, false)
                y += 9
            }
            if (data.inventoryItems.isNotEmpty()) {
                poseStack.m_280056_(f_96547_, "§eInventory:", x, y, 0xFFFFFF, false)
                y += 9
                data.inventoryItems.forEach { item ->
                    poseStack.m_280056_(f_96547_, "§7  $item", x, y, 0xFFFFFF, false)
                    y += 9
                }
            }
            y += 2
        }

        if (data.telepathyLevel >= 4) {
            // Level 4: spawn point and last death
            if (data.hasSpawn) {
                // Keeps the text after the first colon and capitalises its first letter, so
                // "minecraft:overworld" becomes "Overworld".
                val dim = data.spawnDimension.substringAfter(":")
                    .replaceFirstChar { it.uppercase() }
                poseStack.m_280056_(f_96547_,
                    "§aBed: §f${data.spawnX}, ${data.spawnY}, ${data.spawnZ} §7($dim)",
                    x, y, 0xFFFFFF, false)
            } else {
                poseStack.m_280056_(f_96547_, "§7No bed/anchor set", x, y, 0xFFFFFF, false)
            }
            y += 9

            if (data.hasLastDeath) {
                val dim = data.lastDeathDimension.substringAfter(":")
                    .replaceFirstChar { it.uppercase() }
                poseStack.m_280056_(f_96547_,
                    "§cDied at: §f${data.lastDeathX}, ${data.lastDeathY}, ${data.lastDeathZ} §7($dim)",
                    x, y, 0xFFFFFF, false)
            } else {
                poseStack.m_280056_(f_96547_, "§7No death recorded", x, y, 0xFFFFFF, false)
            }
            y += 11
        }

        if (data.telepathyLevel >= 5) {
            // Level 5: nearby containers
            poseStack.m_280056_(f_96547_, "§6Nearby containers:", x, y, 0xFFFFFF, false); y += 9
            if (data.nearbyChests.isEmpty()) {
                poseStack.m_280056_(f_96547_, "§7  None found", x, y, 0xFFFFFF, false)
            } else {
                // Each entry is split into three coordinates, and toInt cuts off any fraction.
                data.nearbyChests.forEach { (cx, cy, cz) ->
                    poseStack.m_280056_(f_96547_, "§7  (${cx.toInt()}, ${cy.toInt()}, ${cz.toInt()})", x, y, 0xFFFFFF, false)
                    y += 9
                }
            }
        }

        // Called last so the Close button is drawn on top of the panel. Drawing the panel after it
        // would cover the button.
        super.m_88315_(poseStack, mouseX, mouseY, partialTick)
    }

    override fun m_7043_(): Boolean = false
}
