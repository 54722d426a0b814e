/*
 * Lets a client ask the server to act on one of its clones, named by UUID, using an action string
 * and an optional behavior string. The packet goes to the primary power if it is a ClonePower, and
 * otherwise to the secondary power if that one is. The secondary power runs inside
 * withSecondaryPowerContext.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.ClonePower

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

/**
 * The handler acts only on the action values "SWAP" and "SET_BEHAVIOR" and ignores any other
 * value.
 */
data class CCloneActionPacket(
    val action: String,
    val cloneUuid: UUID,
    val behavior: String?
) {
    fun messageServer() {
        ModPackets.sendToServer(this)
    }

    companion object {
        fun encode(packet: CCloneActionPacket, buf: FriendlyByteBuf) {
            buf.writeUtf(packet.action)
            buf.writeUUID(packet.cloneUuid)
            // A presence flag is written before the optional behavior string, and decode reads
            // that flag to know whether a string follows.
            buf.writeBoolean(packet.behavior != null)
            if (packet.behavior != null) {
                buf.writeUtf(packet.behavior)
            }
        }

        fun decode(buf: FriendlyByteBuf): CCloneActionPacket {
            val action = buf.readUtf()
            val uuid = buf.readUUID()
            val behavior = if (buf.readBoolean()) buf.readUtf() else null
            return CCloneActionPacket(action, uuid, behavior)
        }

        fun handle(packet: CCloneActionPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            context.enqueueWork {
                val data = CompoundVData.getCompoundVData(player)

                // If both powers are ClonePower, only the primary one receives the action.
                val primaryClone = data.powerInstance as? ClonePower
                if (primaryClone != null) {
                    executeCloneAction(packet, player, primaryClone)
                    return@enqueueWork
                }

                if (data.secondaryPowerInstance is ClonePower) {
                    val secondaryClone = data.secondaryPowerInstance as ClonePower
                    // The lambda ignores the power and level it is given and uses the clone
                    // instance captured above.
                    CompoundVData.withSecondaryPowerContext(player) { _, _ ->
                        executeCloneAction(packet, player, secondaryClone)
                    }
                }
            }
            context.packetHandled = true
        }

        private fun executeCloneAction(packet: CCloneActionPacket, sender: ServerPlayer, clonePower: ClonePower) {
            // SET_BEHAVIOR with a null behavior does nothing, like any unknown action.
            when (packet.action) {
                "SWAP" -> clonePower.executeSwap(sender, packet.cloneUuid)
                "SET_BEHAVIOR" -> packet.behavior?.let { behavior ->
                    clonePower.executeSetBehavior(sender, packet.cloneUuid, behavior)
                }
            }
        }
    }
}
