/*
 * Asks the server to fire a pyrokinesis blast for the sending player. The packet has no payload,
 * so one shared INSTANCE serves every decode. On the server the handler checks the player, finds
 * which slot holds pyrokinesis, and calls tryFireBlast with that slot's level.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PyrokinesisPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

class PyroFireballPacket private constructor() {
    fun messageServer() { ModPackets.sendToServer(this) }

    companion object {
        /**
         * Decode returns this same object, so packets carry no per-send state.
         */
        val INSTANCE = PyroFireballPacket()

        // The packet carries no data.
        fun encode(packet: PyroFireballPacket, buf: FriendlyByteBuf) { }

        fun decode(buf: FriendlyByteBuf): PyroFireballPacket = INSTANCE

        fun handle(packet: PyroFireballPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            context.enqueueWork {
                // The work stops here unless m_41619_() holds for the player's m_21205_() result.
                if (!player.m_21205_().m_41619_()) return@enqueueWork
                val data = CompoundVData.getCompoundVData(player)
                val pyroId = OtherUtil.modResource("pyrokinesis")

                when {
                    // The primary slot wins and uses the stored powerLevel. A powerInstance that
                    // is not a PyrokinesisPower fires nothing.
                    data.assignedPower == pyroId -> {
                        (data.powerInstance as? PyrokinesisPower)?.tryFireBlast(player, data.powerLevel)
                    }
                    data.secondaryPower == pyroId -> {
                        val pyro = data.secondaryPowerInstance as? PyrokinesisPower ?: return@enqueueWork
                        // For the secondary slot the level comes from withSecondaryPowerContext
                        // rather than data.powerLevel.
                        CompoundVData.withSecondaryPowerContext(player) { _, level ->
                            pyro.tryFireBlast(player, level)
                        }
                    }
                }
            }
            context.packetHandled = true
        }
    }
}
