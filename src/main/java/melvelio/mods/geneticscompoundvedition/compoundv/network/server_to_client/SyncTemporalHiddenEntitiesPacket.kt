/*
 * Carries a batch of entity UUIDs from server to client with an add, remove or clear action, and
 * applies it to TimeStopManager's client-side hidden set. The factories build packets. encode and
 * decode handle the action ordinal, then the count, then each UUID, in that order. handle replays
 * the action on the client's queued work.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

// S2C: Sincroniza entidades escondidas no CLIENTE
data class SyncTemporalHiddenEntitiesPacket(
    val action: Action,
    val ids: List<UUID> // Lista de UUIDs das entidades
) {
    /**
     * Sent as its ordinal, so both sides need the same constant order; adding or reordering
     * constants changes what an already-encoded number means.
     */
    enum class Action {
        ADD, REMOVE, CLEAR
    }

    fun messagePlayer(player: ServerPlayer) {
        ModPackets.sendToPlayer(this, player)
    }

    companion object {
        fun add(ids: List<UUID>) = SyncTemporalHiddenEntitiesPacket(Action.ADD, ids)
        fun remove(ids: List<UUID>) = SyncTemporalHiddenEntitiesPacket(Action.REMOVE, ids)
        /**
         * CLEAR carries no ids, so it encodes a count of zero and handle never reads the list.
         */
        fun clear() = SyncTemporalHiddenEntitiesPacket(Action.CLEAR, emptyList())

        fun encode(packet: SyncTemporalHiddenEntitiesPacket, buf: FriendlyByteBuf) {
            buf.m_130130_(packet.action.ordinal)
            buf.m_130130_(packet.ids.size)
            packet.ids.forEach { buf.m_130077_(it) }
        }

        fun decode(buf: FriendlyByteBuf): SyncTemporalHiddenEntitiesPacket {
            // An ordinal outside the constants makes this array lookup throw before any ids are
            // read.
            val action = Action.values()[buf.m_130242_()]
            val size = buf.m_130242_()
            val ids = ArrayList<UUID>(size)
            repeat(size) { ids.add(buf.m_130259_()) }
            return SyncTemporalHiddenEntitiesPacket(action, ids)
        }

        fun handle(packet: SyncTemporalHiddenEntitiesPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // The TimeStopManager calls run later as queued work, not on the thread handling the
            // packet; setPacketHandled below runs at once.
            context.enqueueWork {
                when (packet.action) {
                    Action.ADD -> packet.ids.forEach { TimeStopManager.addClientTemporalHidden(it) }
                    Action.REMOVE -> packet.ids.forEach { TimeStopManager.removeClientTemporalHidden(it) }
                    Action.CLEAR -> TimeStopManager.clearClientTemporalHidden()
                }
            }
            context.setPacketHandled(true)
        }
    }
}
