/*
 * Carries a client request with no payload that makes the server run PacketGenes.teleport for the
 * sending player. Clients send the one shared INSTANCE through messageServer. Encode writes no
 * bytes and decode returns that same INSTANCE, so handle needs only the sender and queues the
 * teleport onto the server thread.
 */
package melvelio.mods.geneticscompoundvedition.packet.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.gene.behavior.PacketGenes
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

/**
 * Instructs the server to trigger the teleport gene.
 */
class TeleportPlayerPacket private constructor() {

    fun messageServer() {
        ModPacketHandler.sendToServer(this)
    }

    companion object {

        val INSTANCE = TeleportPlayerPacket()

        fun encode(packet: TeleportPlayerPacket, buf: FriendlyByteBuf) = Unit

        fun decode(buf: FriendlyByteBuf) = INSTANCE

        fun handle(packet: TeleportPlayerPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // A missing or non-ServerPlayer sender ends handling here, skipping setPacketHandled.
            val sender = context.sender as? ServerPlayer ?: return
            context.enqueueWork { // the code is executed on the server main thread
                PacketGenes.teleport(sender)
            }
            context.setPacketHandled(true)
        }
    }
}
