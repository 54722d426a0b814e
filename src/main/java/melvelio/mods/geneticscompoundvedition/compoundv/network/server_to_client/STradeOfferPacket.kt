/*
 * Carries a trade proposal from server to client as four strings, naming the two parties and what
 * each one receives; the client builds a TradeOfferScreen from the packet.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.gui.TradeOfferScreen
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

data class STradeOfferPacket(
	val initiatorName: String,
	val targetName: String,
	val initiatorGets: String,
	val targetGets: String
) {
	companion object {
		/**
		 * The four fields go out through m_130070_ in the order initiatorName, targetName,
		 * initiatorGets, targetGets, and decode must read them back with m_130277_ in that same
		 * order, since the buffer holds no field labels.
		 */
		fun encode(packet: STradeOfferPacket, buf: FriendlyByteBuf) {
			buf.m_130070_(packet.initiatorName)
			buf.m_130070_(packet.targetName)
			buf.m_130070_(packet.initiatorGets)
			buf.m_130070_(packet.targetGets)
		}

		fun decode(buf: FriendlyByteBuf): STradeOfferPacket {
			val initiatorName = buf.m_130277_()
			val targetName = buf.m_130277_()
			val initiatorGets = buf.m_130277_()
			val targetGets = buf.m_130277_()

			return STradeOfferPacket(
				initiatorName,
				targetName,
				initiatorGets,
				targetGets
			)
		}

		fun handle(packet: STradeOfferPacket, ctx: Supplier<NetworkEvent.Context>) {
			// enqueueWork defers the screen change to the client's main thread; packetHandled
			// below is set straight away, before that work runs.
			ctx.get().enqueueWork {
				val minecraft = Minecraft.m_91087_()
				minecraft.m_91152_(TradeOfferScreen(packet))
			}
			ctx.get().packetHandled = true
		}
	}
	
    fun messagePlayer(player: ServerPlayer) {
        ModPackets.sendToPlayer(this, player)
    }
}
