/*
 * Toggles hover for a player whose flight power sits in the primary or the secondary slot, then
 * pushes the player's power data back to the client. The server reads the player's CompoundVData
 * and edits the per-slot NBT of the slot holding flight. It stores the result with
 * setCompoundVData, then sends a SyncPowerDataPacket built from the player.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

data class FlightHoverPacket(val unused: Boolean = false) {

    fun messageServer() { ModPackets.sendToServer(this) }

    companion object {
        fun encode(packet: FlightHoverPacket, buf: FriendlyByteBuf) { buf.writeBoolean(packet.unused) }
        fun decode(buf: FriendlyByteBuf): FlightHoverPacket = FlightHoverPacket(buf.readBoolean())

        fun handle(packet: FlightHoverPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            context.enqueueWork {
                var data = CompoundVData.getCompoundVData(player)
                val flightId = OtherUtil.modResource("flight")
                // The primary slot is checked first, so if both slots held flight only the
                // primary's flags would change.
                if (data.assignedPower == flightId) {
                    val wasHovering = data.powerData.m_128471_("_hover_active")
                    // Each packet stores the opposite of the _hover_active value just read, so a
                    // false flag becomes true and a true one false. _dash_active is set to false
                    // alongside it.
                    data.powerData.m_128379_("_hover_active", !wasHovering)
                    data.powerData.m_128379_("_dash_active", false)
                    CompoundVData.setCompoundVData(player, data)
                } else if (data.secondaryPower == flightId) {
                    val wasHovering = data.secondaryPowerData.m_128471_("_hover_active")
                    data.secondaryPowerData.m_128379_("_hover_active", !wasHovering)
                    data.secondaryPowerData.m_128379_("_dash_active", false)
                    CompoundVData.setCompoundVData(player, data)
                }
                // The sync is sent even when neither slot holds flight, so the client still
                // receives the server's current data.
                SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            }
            context.packetHandled = true
        }
    }
}
