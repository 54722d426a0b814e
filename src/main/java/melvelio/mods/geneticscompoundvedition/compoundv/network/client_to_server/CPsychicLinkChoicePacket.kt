/*
 * Carries a player's psychic link choice string from client to server, where
 * PsychicLinkPower.handleChoice applies it on the server thread. The client calls messageServer.
 * Encode and decode must write and read the single string field in the same way. Handle resolves
 * the sending player before it queues the work.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PsychicLinkPower

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

/**
 * Sent by the client when the player makes a psychic link choice.
 */
data class CPsychicLinkChoicePacket(val choice: String) {

    fun messageServer() {
        ModPackets.sendToServer(this)
    }

    companion object {

        fun encode(packet: CPsychicLinkChoicePacket, buf: FriendlyByteBuf) {
            buf.m_130070_(packet.choice)
        }

        fun decode(buf: FriendlyByteBuf): CPsychicLinkChoicePacket =
            CPsychicLinkChoicePacket(buf.m_130277_())

        fun handle(packet: CPsychicLinkChoicePacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // Without a sending player the handler returns at once, before packetHandled is set.
            val player = context.sender ?: return

            context.enqueueWork {
                PsychicLinkPower.handleChoice(player, packet.choice)
            }

            context.packetHandled = true
        }
    }
}
