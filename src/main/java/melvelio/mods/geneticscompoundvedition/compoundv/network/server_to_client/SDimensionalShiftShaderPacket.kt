/*
 * Tells one player's client to turn a desaturating post-processing shader on or off, carrying only
 * one boolean. encode and decode move that boolean through the buffer, and handle applies it on
 * the client's main thread.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

data class SDimensionalShiftShaderPacket(
    val active: Boolean
) {
    fun messagePlayer(player: ServerPlayer) {
        ModPackets.sendToPlayer(this, player)
    }

    companion object {
        fun encode(packet: SDimensionalShiftShaderPacket, buf: FriendlyByteBuf) {
            buf.writeBoolean(packet.active)
        }

        fun decode(buf: FriendlyByteBuf): SDimensionalShiftShaderPacket {
            return SDimensionalShiftShaderPacket(buf.readBoolean())
        }

        fun handle(packet: SDimensionalShiftShaderPacket, ctx: Supplier<NetworkEvent.Context>) {
            // The shader change runs as queued work on the client's main thread, while
            // packetHandled is set straight away.
            ctx.get().enqueueWork {
                val minecraft = Minecraft.m_91087_()
                // True passes the vanilla desaturate post-shader location to m_109128_ on
                // f_91063_; false calls m_109086_ on the same object, which takes no shader
                // location.
                if (packet.active) {
                    minecraft.f_91063_.m_109128_(ResourceLocation("minecraft", "shaders/post/desaturate.json"))
                } else {
                    minecraft.f_91063_.m_109086_()
                }
            }
            ctx.get().packetHandled = true
        }
    }
}
