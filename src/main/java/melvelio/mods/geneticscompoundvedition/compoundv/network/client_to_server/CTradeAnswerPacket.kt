/*
 * Carries a yes-or-no trade answer from client to server, where TradeOfferPower.handleAnswer
 * applies it on the server thread. The payload is one boolean, so encode and decode each write or
 * read exactly that one value.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.TradeOfferPower

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

/**
 * Sent by the client when the player accepts or refuses a trade offer.
 */
data class CTradeAnswerPacket(val accept: Boolean) {

    fun messageServer() {
        ModPackets.sendToServer(this)
    }

    companion object {

        fun encode(packet: CTradeAnswerPacket, buf: FriendlyByteBuf) {
            buf.writeBoolean(packet.accept)
        }

        fun decode(buf: FriendlyByteBuf): CTradeAnswerPacket =
            CTradeAnswerPacket(buf.readBoolean())

        fun handle(packet: CTradeAnswerPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            // Forge runs this lambda later on the main server thread, so packetHandled below is
            // already set before the answer is applied.
            context.enqueueWork {
                TradeOfferPower.handleAnswer(player, packet.accept)
            }

            context.packetHandled = true
        }
    }
}
