/*
 * Mirrors a map of tracked entity UUIDs and their expiry times onto EntityTrackerClientData. Each
 * packet holds one of four actions plus a map. encode writes the action ordinal, the entry count,
 * then each UUID followed by its expiry long, and decode reads them back in that same order into a
 * new map. handle applies the action later on the client's queued work.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.util.EntityTrackerClientData

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Packet S2C para sincronizar entidades rastreadas entre servidor e cliente.
 */
data class SyncTrackedEntitiesPacket(
    val action: SyncAction,
    val entities: Map<UUID, Long> = emptyMap() // UUID -> expiryTime
) {
    
    /**
     * Encoded by ordinal, so both ends must share this exact constant order; an inserted constant
     * would shift every later action.
     */
    enum class SyncAction {
        ADD,     // Adiciona entidades ao tracking
        REMOVE,  // Remove entidades do tracking
        REPLACE, // Substitui completamente a lista
        CLEAR    // Limpa todo o tracking
    }
    
    /**
     * Envia este pacote para um jogador específico.
     */
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }
    
    companion object {
        /**
         * Codifica o pacote para network transmission.
         */
        fun encode(packet: SyncTrackedEntitiesPacket, buf: FriendlyByteBuf) {
            buf.m_130130_(packet.action.ordinal)
            buf.m_130130_(packet.entities.size)
            // Entries go out in the map's iteration order; since map keys are unique, each UUID is
            // written once, so decode rebuilds the same pairs.
            for ((uuid, expiryTime) in packet.entities) {
                buf.m_130077_(uuid)
                buf.writeLong(expiryTime)
            }
        }
        
        /**
         * Decodifica o pacote do network buffer.
         */
        fun decode(buf: FriendlyByteBuf): SyncTrackedEntitiesPacket {
            val action = SyncAction.values()[buf.m_130242_()]
            val size = buf.m_130242_()
            // mutableMapOf keeps insertion order, so entries keep the order encode wrote them; a
            // repeated UUID would keep only its last expiry time.
            val entities = mutableMapOf<UUID, Long>()
            
            repeat(size) {
                val uuid = buf.m_130259_()
                val expiryTime = buf.readLong()
                entities[uuid] = expiryTime
            }
            
            return SyncTrackedEntitiesPacket(action, entities)
        }
        
        /**
         * Processa o pacote no lado do cliente.
         */
        fun handle(packet: SyncTrackedEntitiesPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            context.enqueueWork {
                when (packet.action) {
                    SyncAction.ADD -> {
                        packet.entities.forEach { (uuid, expiryTime) ->
                            EntityTrackerClientData.addTrackedEntity(uuid, expiryTime)
                        }
                    }
                    // Only the keys are used here, so any expiry values sent with REMOVE are read
                    // and then ignored.
                    SyncAction.REMOVE -> {
                        packet.entities.keys.forEach { uuid ->
                            EntityTrackerClientData.removeTrackedEntity(uuid)
                        }
                    }
                    // Unlike ADD, which passes entries one at a time, REPLACE hands the whole
                    // decoded map over in a single call.
                    SyncAction.REPLACE -> {
                        EntityTrackerClientData.replaceAll(packet.entities)
                    }
                    SyncAction.CLEAR -> {
                        EntityTrackerClientData.clear()
                    }
                }
            }
            // Marked handled straight away; the tracker updates above run only when the queued
            // work executes.
            context.setPacketHandled(true)
        }
    }
}
