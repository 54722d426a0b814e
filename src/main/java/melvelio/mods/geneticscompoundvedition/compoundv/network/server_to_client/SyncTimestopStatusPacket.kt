/*
 * Tells clients whether a given player's timestop is on, keyed by that player's UUID, so
 * TimeStopManager's client-side set of active timestops follows the server. The wire form is the
 * UUID followed by one boolean, written and read in that order. handle turns true into an add and
 * false into a remove, and the two send helpers target one player or every player through
 * ModPackets.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

data class SyncTimestopStatusPacket(val playerUuid: UUID, val isActive: Boolean) {

    companion object {
        fun encode(packet: SyncTimestopStatusPacket, buf: FriendlyByteBuf) {
            buf.m_130077_(packet.playerUuid)
            buf.writeBoolean(packet.isActive)
        }

        fun decode(buf: FriendlyByteBuf): SyncTimestopStatusPacket {
            val playerUuid = buf.m_130259_()
            val isActive = buf.readBoolean()
            return SyncTimestopStatusPacket(playerUuid, isActive)
        }

        // Aplica o estado do timestop no cliente
        fun handle(packet: SyncTimestopStatusPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // The add or remove is deferred to the queued work, so it happens after this method
            // has already marked the packet handled.
            context.enqueueWork {
                if (packet.isActive) {
                    TimeStopManager.addClientActiveTimestop(packet.playerUuid)
                } else {
                    TimeStopManager.removeClientActiveTimestop(packet.playerUuid)
                }
            }
            context.setPacketHandled(true)
        }
    }

    // Função de conveniência para enviar a sincronização de um timestop para um jogador
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }

    // Função de conveniência para enviar a sincronização para TODOS os jogadores
    fun sendToAll() {
        ModPackets.sendToAll(this)
    }
}
