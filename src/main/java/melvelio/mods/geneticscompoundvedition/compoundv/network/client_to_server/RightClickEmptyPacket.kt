/*
 * Passes a right-click in the air from client to server using one shared, data-less instance. The
 * messageServer method sends it, decode hands back the same instance, and handle calls
 * OtherPlayerEvents.onRightClickEmpty for the sending player.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.event.player.OtherPlayerEvents

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

/**
 * A right-click in the air, which only the client sees, handed on to the server.
 */
class RightClickEmptyPacket private constructor() {
    fun messageServer() { ModPackets.sendToServer(this) }

    companion object {
        val INSTANCE = RightClickEmptyPacket()

        // The packet carries no data.
        fun encode(packet: RightClickEmptyPacket, buf: FriendlyByteBuf) { }

        fun decode(buf: FriendlyByteBuf): RightClickEmptyPacket = INSTANCE

        fun handle(packet: RightClickEmptyPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // Packets that have no sending player are ignored.
            val player = context.sender ?: return
            // The handler is queued rather than called directly, so the player event runs on the
            // server's main thread and not the network thread.
            context.enqueueWork { OtherPlayerEvents.onRightClickEmpty(player) }
            context.packetHandled = true
        }
    }
}
