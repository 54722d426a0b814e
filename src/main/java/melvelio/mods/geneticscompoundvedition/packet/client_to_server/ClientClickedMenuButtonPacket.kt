package melvelio.mods.geneticscompoundvedition.packet.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.menu.shared.MenuWithButtons

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

/**
 * Server-bound packet.
 * Tell the server that the player has clicked on [MenuWithButtons] on the client.
 * @param containerId The [AbstractContainerMenu.containerId] of the container the player has the GUI open
 * @param buttonId The ID of the button, see each implementation of [MenuWithButtons] to know what this means
 */
data class ClientClickedMenuButtonPacket(val containerId: Int, val buttonId: Int) {

    companion object {

        /**
         * Fields are written in the same order decode reads them back, so the two must change
         * together.
         */
        fun encode(packet: ClientClickedMenuButtonPacket, buf: FriendlyByteBuf) {
            buf.writeVarInt(packet.containerId)
            buf.writeVarInt(packet.buttonId)
        }

        fun decode(buf: FriendlyByteBuf): ClientClickedMenuButtonPacket {
            val containerId = buf.readVarInt()
            val buttonId = buf.readVarInt()
            return ClientClickedMenuButtonPacket(containerId, buttonId)
        }

        fun handle(packet: ClientClickedMenuButtonPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // A packet without a sending player is dropped before any work is queued.
            val sender = context.sender ?: return

            context.enqueueWork { // executes on the server main thread
                val menu = sender.containerMenu
                // A click aimed at a menu the player has since closed or replaced is ignored, so a
                // stale button ID never reaches a different menu.
                if (menu.containerId != packet.containerId) return@enqueueWork
                if (menu is MenuWithButtons) {
                    menu.handleButtonPressed(packet.buttonId)
                }
            }

            // Marked handled even when the click is ignored.
            context.setPacketHandled(true)
        }
    }
}
