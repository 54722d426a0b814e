/*
 * Opens a WildCardScreen on one client, listing resource locations chosen by the server. encode
 * writes a count followed by each id, and decode reads the count, presizes a list and reads that
 * many ids in the same order. handle builds the screen from the decoded list as queued work.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.ArrayList
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.gui.WildCardScreen
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Opens the WildCardScreen on the client with the options chosen by the server.
 */
data class OpenWildCardPacket(
    val options: List<ResourceLocation>
) {
    fun messagePlayer(player: Player) = ModPackets.sendToPlayer(this, player)

    companion object {
        fun encode(packet: OpenWildCardPacket, buf: FriendlyByteBuf) {
            // The count prefix tells decode how many ids follow; an empty list sends only the
            // count.
            buf.m_130130_(packet.options.size)
            for (id in packet.options) buf.m_130085_(id)
        }

        fun decode(buf: FriendlyByteBuf): OpenWildCardPacket {
            val size = buf.m_130242_()
            val options = ArrayList<ResourceLocation>(size)
            // Ids keep the server's order, which is the order the screen receives them in.
            for (i in 0 until size) options.add(buf.m_130281_())
            return OpenWildCardPacket(options)
        }

        fun handle(packet: OpenWildCardPacket, ctx: Supplier<NetworkEvent.Context>) {
            ctx.get().enqueueWork {
                val mc = Minecraft.m_91087_()
                // Unlike the other packets here, nothing checks for a client player or level
                // first.
                mc.m_91152_(WildCardScreen(packet.options))
            }
            ctx.get().packetHandled = true
        }
    }
}
