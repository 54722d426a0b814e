/*
 * Tells clients whether a player, identified by UUID, is intangible, keeping IntangibilityHelper's
 * client-side record in step with the server. encode writes the UUID and then the flag, and decode
 * reads them back in that order. handle adds or removes the UUID on the client's main thread.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

data class SyncIntangibleStatusPacket(
    val playerUuid: UUID,
    val isActive: Boolean
) {
    companion object {
        fun encode(packet: SyncIntangibleStatusPacket, buf: FriendlyByteBuf) {
            buf.m_130077_(packet.playerUuid)
            buf.writeBoolean(packet.isActive)
        }
        
        fun decode(buf: FriendlyByteBuf): SyncIntangibleStatusPacket {
            val playerUuid = buf.m_130259_()
            val isActive = buf.readBoolean()
            
            return SyncIntangibleStatusPacket(
                playerUuid,
                isActive
            )
        }
        
        fun handle(packet: SyncIntangibleStatusPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            context.enqueueWork {
                // Each packet carries the state of one player only, so updating N players takes N
                // packets.
                if (packet.isActive) {
                    // Add player to the client-side intangible players set
                    IntangibilityHelper.addClientIntangible(packet.playerUuid)
                } else {
                    // Remove player from the client-side intangible players set
                    IntangibilityHelper.removeClientIntangible(packet.playerUuid)
                }
            }
            // packetHandled is set at once, while the add or remove is still waiting in the
            // main-thread queue.
            context.packetHandled = true
        }
    }
    
    /**
     * Sends this packet to a specific player
     */
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }
    
    /**
     * Sends this packet to all players
     */
    fun sendToAll() {
        ModPackets.sendToAll(this)
    }
}
