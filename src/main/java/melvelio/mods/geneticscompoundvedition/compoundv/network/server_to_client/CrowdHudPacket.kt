/*
 * Carries a watcher count and a tier from the server to one player, and on the client passes both
 * to CrowdHudTracker. encode writes the two ints and decode reads them back in the same order, so
 * the two methods must stay in step. handle runs the update as queued work.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.CrowdHudTracker
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Server -> client update for the crowd-watcher HUD. [watchers] and [tier] are handed to
 * CrowdHudTracker once a client player exists.
 */
data class CrowdHudPacket(
    val watchers: Int,
    val tier: Int
) {
    fun messagePlayer(player: Player) = ModPackets.sendToPlayer(this, player)

    companion object {
        fun encode(packet: CrowdHudPacket, buf: FriendlyByteBuf) {
            buf.m_130130_(packet.watchers)
            buf.m_130130_(packet.tier)
        }

        fun decode(buf: FriendlyByteBuf): CrowdHudPacket {
            return CrowdHudPacket(buf.m_130242_(), buf.m_130242_())
        }

        fun handle(packet: CrowdHudPacket, ctx: Supplier<NetworkEvent.Context>) {
            ctx.get().enqueueWork {
                val mc = Minecraft.m_91087_()
                // With no client player yet, the update is dropped, not kept for later.
                if (mc.f_91074_ == null) return@enqueueWork
                CrowdHudTracker.update(packet.watchers, packet.tier)
            }
            // Marked handled at once, even though the queued work has not yet run.
            ctx.get().packetHandled = true
        }
    }
}
