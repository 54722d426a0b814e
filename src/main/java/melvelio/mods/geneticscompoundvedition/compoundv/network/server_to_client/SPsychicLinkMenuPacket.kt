/*
 * Opens a PsychicLinkMenuScreen on one player's client, passing along a single canProject flag
 * from the server. encode and decode move that boolean through the buffer, and handle builds the
 * screen from it on the client's main thread.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.gui.PsychicLinkMenuScreen
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

data class SPsychicLinkMenuPacket(val canProject: Boolean) {
    fun messagePlayer(player: ServerPlayer) {
        ModPackets.sendToPlayer(this, player)
    }

    companion object {
        fun encode(packet: SPsychicLinkMenuPacket, buf: FriendlyByteBuf) {
            buf.writeBoolean(packet.canProject)
        }
        fun decode(buf: FriendlyByteBuf): SPsychicLinkMenuPacket {
            return SPsychicLinkMenuPacket(buf.readBoolean())
        }
        fun handle(packet: SPsychicLinkMenuPacket, ctx: Supplier<NetworkEvent.Context>) {
            // Opening the screen is queued onto the client's main thread, and packetHandled is set
            // at once, outside the queued work.
            ctx.get().enqueueWork {
                Minecraft.m_91087_().m_91152_(
                    PsychicLinkMenuScreen(packet.canProject)
                )
            }
            ctx.get().packetHandled = true
        }
    }
}
