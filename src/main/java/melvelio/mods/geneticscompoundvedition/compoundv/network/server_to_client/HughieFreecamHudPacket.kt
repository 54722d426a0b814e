/*
 * Tells one client to show or hide the freecam HUD by driving HughieFreecamTracker. encode writes
 * a leading active flag and then writes the origin, limit and deadline only when that flag is
 * true. decode reads the flag first and reads the rest only when it is true, so the two methods
 * must branch the same way or later bytes are misread. handle then queues either show with the
 * five values or hide.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.HughieFreecamTracker
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Server-to-client update that shows or hides the Hughie freecam HUD overlay. The origin,
 * distance limit and deadline are only sent while [active] is true.
 */
data class HughieFreecamHudPacket(
    val active: Boolean,
    val originX: Double = 0.0,
    val originY: Double = 0.0,
    val originZ: Double = 0.0,
    val distanceLimit: Double = 0.0,
    val deadlineMs: Long = 0L
) {
    fun messagePlayer(player: Player) = ModPackets.sendToPlayer(this, player)

    companion object {
        fun encode(packet: HughieFreecamHudPacket, buf: FriendlyByteBuf) {
            buf.writeBoolean(packet.active)
            // An inactive packet is just the one boolean, so its other fields are never sent.
            if (packet.active) {
                buf.writeDouble(packet.originX)
                buf.writeDouble(packet.originY)
                buf.writeDouble(packet.originZ)
                buf.writeDouble(packet.distanceLimit)
                buf.writeLong(packet.deadlineMs)
            }
        }

        fun decode(buf: FriendlyByteBuf): HughieFreecamHudPacket {
            val active = buf.readBoolean()
            // The reads below must follow encode's order: x, y, z, limit, then deadline.
            return if (active) {
                HughieFreecamHudPacket(
                    active = true,
                    originX = buf.readDouble(),
                    originY = buf.readDouble(),
                    originZ = buf.readDouble(),
                    distanceLimit = buf.readDouble(),
                    deadlineMs = buf.readLong()
                )
            } else {
                // Rebuilt with the default zeros, which handle never reads because an inactive
                // packet only leads to hide.
                HughieFreecamHudPacket(false)
            }
        }

        fun handle(packet: HughieFreecamHudPacket, ctx: Supplier<NetworkEvent.Context>) {
            ctx.get().enqueueWork {
                if (packet.active) {
                    // All five values go to the tracker as they arrived; none is checked or
                    // clamped here.
                    HughieFreecamTracker.show(
                        packet.originX,
                        packet.originY,
                        packet.originZ,
                        packet.distanceLimit,
                        packet.deadlineMs
                    )
                } else {
                    HughieFreecamTracker.hide()
                }
            }
            ctx.get().packetHandled = true
        }
    }
}
