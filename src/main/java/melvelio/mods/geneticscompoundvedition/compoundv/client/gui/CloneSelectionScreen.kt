/*
 * Shows one row per clone from an SCloneListPacket, each with a button that cycles the clone's
 * behavior and a Swap button, plus a Close button under the rows. m_7856_ seeds currentBehaviors
 * from the packet and adds every button, and m_88315_ draws the title and a coordinate label
 * beside each row. Both methods work out the rows from the same formula, so labels and buttons
 * only line up while the two copies match. Each button click sends a CCloneActionPacket with the
 * clone's UUID.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CCloneActionPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SCloneListPacket

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * GUI for managing clones. Shows each clone with behavior button and swap option.
 */
class CloneSelectionScreen(
    private val clones: List<SCloneListPacket.CloneInfo>
) : Screen(Component.m_237113_("Clone Manager")) {

    /**
     * The order of this list sets the cycle: STAY_PUT, DEFEND_SELF, ATTACK_ALL, then back to
     * STAY_PUT.
     */
    private val behaviors = listOf("STAY_PUT", "DEFEND_SELF", "ATTACK_ALL")
    private val behaviorLabels = mapOf(
        "STAY_PUT" to "Stay",
        "DEFEND_SELF" to "Defend",
        "ATTACK_ALL" to "Attack"
    )
    /**
     * Client-side copy of each clone's behavior, keyed by UUID. It is changed as soon as a click
     * happens, without waiting for any reply from the server.
     */
    private val currentBehaviors = mutableMapOf<UUID, String>()

    override fun m_7856_() {
        super.m_7856_()
        for (clone in clones) currentBehaviors[clone.uuid] = clone.behavior

        val rowHeight = 24
        val totalHeight = clones.size * rowHeight
        // The rows are centred on the vertical middle. For example, 3 clones and f_96544_ = 240
        // give totalHeight 72 and startY 120 - 36 = 84, so rows sit at 84, 108 and 132 and Close
        // sits at 84 + 72 + 8 = 164.
        val startY = this.f_96544_ / 2 - totalHeight / 2
        val centerX = this.f_96543_ / 2

        clones.forEachIndexed { i, clone ->
            val y = startY + i * rowHeight

            // Behavior button
            val behLabel = behaviorLabels[currentBehaviors[clone.uuid]] ?: clone.behavior
            m_142416_(
                Button.m_253074_(Component.m_237113_(behLabel)) { btn ->
                    val current = currentBehaviors[clone.uuid] ?: "STAY_PUT"
                    // An unknown value gives indexOf -1, and adding 1 turns it into index 0, so
                    // the cycle restarts at STAY_PUT. ATTACK_ALL at index 2 wraps to (2 + 1) % 3 =
                    // 0.
                    val next = behaviors[(behaviors.indexOf(current) + 1) % behaviors.size]
                    currentBehaviors[clone.uuid] = next
                    btn.m_93666_(Component.m_237113_(behaviorLabels[next] ?: next))
                    CCloneActionPacket("SET_BEHAVIOR", clone.uuid, next).messageServer()
                }
                .m_252987_(centerX + 10, y, 60, 18)
                .m_253136_()
            )

            // Swap button
            m_142416_(
                Button.m_253074_(Component.m_237113_("Swap")) {
                    // Sends a null behavior argument, then hands null to m_91152_ right after.
                    CCloneActionPacket("SWAP", clone.uuid, null).messageServer()
                    Minecraft.m_91087_().m_91152_(null)
                }
                .m_252987_(centerX + 80, y, 50, 18)
                .m_253136_()
            )
        }

        // Close button
        m_142416_(
            Button.m_253074_(Component.m_237113_("Close")) {
                Minecraft.m_91087_().m_91152_(null)
            }
            .m_252987_(centerX - 30, startY + totalHeight + 8, 60, 20)
            .m_253136_()
        )
    }

    override fun m_88315_(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        m_280273_(poseStack)
        super.m_88315_(poseStack, mouseX, mouseY, partialTick)

        // Repeats the layout from m_7856_; if one copy changes, the other must change with it.
        val rowHeight = 24
        val totalHeight = clones.size * rowHeight
        val startY = this.f_96544_ / 2 - totalHeight / 2
        val centerX = this.f_96543_ / 2

        // Title
        poseStack.m_280137_(f_96547_, "Clone Manager (${clones.size} active)", centerX, startY - 18, 0xFFFFFF)

        // Clone info labels
        clones.forEachIndexed { i, clone ->
            val y = startY + i * rowHeight + 4
            // Keeps only the text after the last colon, so "minecraft:the_nether" shows as
            // "the_nether". Text with no colon is shown whole.
            val dim = clone.dimension.substringAfterLast(':')
            poseStack.m_280488_(
                f_96547_,
                "Clone #${i + 1}  (${clone.x.toInt()}, ${clone.y.toInt()}, ${clone.z.toInt()}) [$dim]",
                centerX - 160, y, 0xAAAAAA
            )
        }
    }

    override fun m_7043_(): Boolean = false
}
