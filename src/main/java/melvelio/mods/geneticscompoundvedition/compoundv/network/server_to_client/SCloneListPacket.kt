/*
 * Carries a list of clone records (UUID, x/y/z position, behavior and dimension strings) from the
 * server to one player's client, where it opens a CloneSelectionScreen built from that list. The
 * server builds the packet and calls messagePlayer; encode writes it to the buffer, decode
 * rebuilds it on the client in the same field order, and handle shows the screen on the client's
 * main thread.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.gui.CloneSelectionScreen
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

data class SCloneListPacket(
    val clones: List<CloneInfo>
) {
    /**
     * Hands this packet and its target player to ModPackets.sendToPlayer.
     */
    fun messagePlayer(player: ServerPlayer) {
        ModPackets.sendToPlayer(this, player)
    }

    data class CloneInfo(
        val uuid: UUID,
        val x: Double,
        val y: Double,
        val z: Double,
        val behavior: String,
        val dimension: String
    )

    companion object {
        fun encode(packet: SCloneListPacket, buf: FriendlyByteBuf) {
            // The record count goes first so decode knows how many records follow; an empty list
            // writes only this count.
            buf.m_130130_(packet.clones.size)
            for (clone in packet.clones) {
                // The six fields go out in this fixed order, and decode reads them back one to
                // one, so changing the order or adding a field on only one side would misread
                // every later record.
                buf.m_130077_(clone.uuid)
                buf.writeDouble(clone.x)
                buf.writeDouble(clone.y)
                buf.writeDouble(clone.z)
                buf.m_130070_(clone.behavior)
                buf.m_130070_(clone.dimension)
            }
        }

        fun decode(buf: FriendlyByteBuf): SCloneListPacket {
            val size = buf.m_130242_()
            // List(size) runs the builder once per index in order, and Kotlin evaluates the named
            // arguments in the order written, so each CloneInfo reads exactly one record in
            // encode's field order.
            val clones = List(size) {
                CloneInfo(
                    uuid = buf.m_130259_(),
                    x = buf.readDouble(),
                    y = buf.readDouble(),
                    z = buf.readDouble(),
                    behavior = buf.m_130277_(),
                    dimension = buf.m_130277_()
                )
            }
            return SCloneListPacket(clones)
        }

        fun handle(packet: SCloneListPacket, ctx: Supplier<NetworkEvent.Context>) {
            // Opening the screen is queued onto the client's main thread rather than run where the
            // packet arrives; packetHandled is set at once, outside the queued work.
            ctx.get().enqueueWork {
                Minecraft.m_91087_().m_91152_(
                    CloneSelectionScreen(packet.clones)
                )
            }
            ctx.get().packetHandled = true
        }
    }
}
