/*
 * Carries one flag from the server to a player's client, saying whether to strip or restore that
 * player's skin layers; encode writes the single boolean that decode reads, and handle applies the
 * change on the client.
 */
package melvelio.mods.geneticscompoundvedition.packet.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.util.ClientUtil

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

data class ShearedPacket(val removingSkin: Boolean) {

    fun messagePlayer(player: Player) {
        ModPacketHandler.sendToPlayer(this, player)
    }

    companion object {
        fun encode(packet: ShearedPacket, buf: FriendlyByteBuf) {
            buf.writeBoolean(packet.removingSkin)
        }

        fun decode(buf: FriendlyByteBuf): ShearedPacket {
            return ShearedPacket(buf.readBoolean())
        }

        fun handle(packet: ShearedPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // enqueueWork runs the skin change on the main game thread instead of the network
            // thread.
            context.enqueueWork {
                if (packet.removingSkin) {
                    ClientUtil.shearPlayerSkin()
                } else {
                    ClientUtil.addSkinLayersBack()
                }
            }
            // Marks the packet handled at once, before the queued work runs.
            context.packetHandled = true
        }
    }
}
