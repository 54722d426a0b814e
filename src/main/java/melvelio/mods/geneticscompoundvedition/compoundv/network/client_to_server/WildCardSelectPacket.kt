/*
 * Sends the player's Wild Card pick, or no pick, to the server and routes it to the slot holding a
 * WildCardPower. The id travels as a presence boolean, followed by the id only when it is present,
 * so encode and decode must keep that order. On the server each slot's id is looked up in
 * PowerRegistry. The primary slot is tried first, and the secondary-context variant is called only
 * when the primary is not a Wild Card.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.WildCardPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.network.NetworkEvent

data class WildCardSelectPacket(val selectedId: ResourceLocation?) {
    fun messageServer() {
        ModPackets.sendToServer(this)
    }

    companion object {
        fun encode(packet: WildCardSelectPacket, buf: FriendlyByteBuf) {
            // A null id is sent as a lone false with nothing after it, while a non-null id is sent
            // as true followed by the id.
            buf.writeBoolean(packet.selectedId != null)
            packet.selectedId?.let { buf.m_130085_(it) }
        }

        fun decode(buf: FriendlyByteBuf): WildCardSelectPacket {
            val selectedId = if (buf.readBoolean()) buf.m_130281_() else null
            return WildCardSelectPacket(selectedId)
        }

        fun handle(packet: WildCardSelectPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            context.enqueueWork {
                val data = CompoundVData.getCompoundVData(player)

                val primaryId = data.assignedPower
                if (primaryId != null) {
                    val power = PowerRegistry.getPowerByID(primaryId)
                    if (power is WildCardPower) {
                        power.handleSelection(player, packet.selectedId)
                        // Returning here means a Wild Card in the secondary slot is not also given
                        // this selection.
                        return@enqueueWork
                    }
                }

                val secondaryId = data.secondaryPower ?: return@enqueueWork
                val secondaryPower = PowerRegistry.getPowerByID(secondaryId)
                if (secondaryPower !is WildCardPower) return@enqueueWork

                secondaryPower.handleSelectionFromSecondaryContext(player, packet.selectedId)
            }

            context.packetHandled = true
        }
    }
}
