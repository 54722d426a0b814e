/*
 * Shows an incoming trade offer from an STradeOfferPacket on a scaled trade texture and sends the
 * player's answer back as a CTradeAnswerPacket. The layout constants are texture pixels, and init
 * picks one uniform scale and offset that both render and the button bounds use. Accept and
 * Decline set choiceMade before closing, and onClose declines only while it is still false.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client.gui

import com.mojang.blaze3d.vertex.PoseStack
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CTradeAnswerPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STradeOfferPacket
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

class TradeOfferScreen(private val data: STradeOfferPacket) : Screen(Component.literal("Trade Offer")) {

    companion object {
        private val TRADE_TEXTURE = ResourceLocation("geneticscompoundvedition", "textures/gui/trade.png")
        /**
         * Native size of trade.png, which blit draws in full, so these must match the texture.
         */
        private const val IMG_W = 430f
        private const val IMG_H = 530f

        // Left box (what the initiator gets)
        private const val L_X1 = 10f;  private const val L_Y1 = 140f
        private const val L_X2 = 180f; private const val L_Y2 = 200f

        // Right box (what target gets)
        private const val R_X1 = 249f; private const val R_Y1 = 140f
        private const val R_X2 = 419f; private const val R_Y2 = 200f

        // Accept button
        private const val ACC_X1 = 45f;  private const val ACC_Y1 = 475f
        private const val ACC_X2 = 165f; private const val ACC_Y2 = 510f

        // Decline button
        private const val DEC_X1 = 264f; private const val DEC_Y1 = 475f
        private const val DEC_X2 = 384f; private const val DEC_Y2 = 510f
    }

    private var imgX = 0
    private var imgY = 0
    private var scale = 1f
    private var choiceMade = false

    override fun init() {
        super.init()
        // Largest uniform scale that fits the whole image; a 860x530 screen gives min(2.0, 1.0) =
        // 1.0, then imgX = (860 - 430) / 2 = 215 and imgY = 0.
        scale = minOf(width / IMG_W, height / IMG_H)
        imgX  = ((width  - IMG_W * scale) / 2).toInt()
        imgY  = ((height - IMG_H * scale) / 2).toInt()

        // Accept button
        addRenderableWidget(
            Button.builder(Component.literal("Accept")) {
                // Marks the offer answered so onClose will not send a second, declining answer.
                choiceMade = true
                CTradeAnswerPacket(true).messageServer()
                Minecraft.getInstance().setScreen(null)
            }.bounds(screenX(ACC_X1), screenY(ACC_Y1), screenW(ACC_X2 - ACC_X1), screenW(ACC_Y2 - ACC_Y1)).build()
        )

        // Decline button
        addRenderableWidget(
            Button.builder(Component.literal("Decline")) {
                choiceMade = true
                CTradeAnswerPacket(false).messageServer()
                Minecraft.getInstance().setScreen(null)
            }.bounds(screenX(DEC_X1), screenY(DEC_Y1), screenW(DEC_X2 - DEC_X1), screenW(DEC_Y2 - DEC_Y1)).build()
        )
    }

    override fun render(poseStack: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        poseStack.fill(0, 0, width, height, 0xC0000000.toInt())

        val ps = poseStack.pose()
        // Translate and scale hold only until popPose, so blit can use raw texture coordinates
        // while the text and widgets drawn later stay in screen coordinates.
        ps.pushPose()
        ps.translate(imgX.toFloat(), imgY.toFloat(), 0f)
        ps.scale(scale, scale, 1f)
        poseStack.blit(TRADE_TEXTURE, 0, 0, 0f, 0f, 430, 530, 430, 530)
        ps.popPose()

        // Draw trade item text in white, centered in each box
        drawCenteredInBox(poseStack, data.initiatorGets, imgX + (L_X1 * scale).toInt(), imgY + (L_Y1 * scale).toInt(), imgX + (L_X2 * scale).toInt(), imgY + (L_Y2 * scale).toInt())
        drawCenteredInBox(poseStack, data.targetGets, imgX + (R_X1 * scale).toInt(), imgY + (R_Y1 * scale).toInt(), imgX + (R_X2 * scale).toInt(), imgY + (R_Y2 * scale).toInt())

        // Drawn last so the buttons sit above the texture and text.
        super.render(poseStack, mouseX, mouseY, partialTick)
    }

    private fun drawCenteredInBox(g: GuiGraphics, text: String, x1: Int, y1: Int, x2: Int, y2: Int) {
        val cx = x1 + (x2 - x1) / 2
        // Half the line height is subtracted to centre the text vertically; at scale 1 the left
        // box spans y 140 to 200, so its midpoint is 170 and a lineHeight of 9 starts the text at
        // 166.
        val cy = y1 + (y2 - y1) / 2 - font.lineHeight / 2
        g.drawCenteredString(font, text, cx, cy, 0xFFFFFF)
    }

    override fun onClose() {
        // Closing without a button press, as with Esc, counts as a decline.
        if (!choiceMade) CTradeAnswerPacket(false).messageServer()
        super.onClose()
    }

    override fun isPauseScreen() = false

    private fun screenX(px: Float) = imgX + (px * scale).toInt()
    private fun screenY(py: Float) = imgY + (py * scale).toInt()
    /**
     * Clamped to 1 so a tiny scale never gives a zero-size button.
     */
    private fun screenW(pw: Float) = (pw * scale).toInt().coerceAtLeast(1)
}
