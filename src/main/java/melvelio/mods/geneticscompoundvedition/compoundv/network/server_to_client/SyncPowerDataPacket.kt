/*
 * Carries one player's Compound V power state from the server to a client and applies it there. On
 * the server, fromPlayer snapshots the player's CompoundVData into a packet, which messagePlayer
 * passes to ModPackets.sendToPlayer. On the network, encode and decode turn the packet into bytes
 * and back. On the client, handle overwrites that player's stored data with the received values.
 * Encode and decode must keep the same field order.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * The ID fields are nullable so a player with no power in a slot can be synced. The map and tag
 * fields hold the player's cooldowns and extra per-power data.
 */
data class SyncPowerDataPacket(
    val playerId: Int,
    val powerID: ResourceLocation?,
    val powerLevel: Int,
    val powerXP: Int,
    val secondaryPowerID: ResourceLocation?,
    val secondaryPowerLevel: Int,
    val secondaryPowerXP: Int,
    val secondaryPowerData: CompoundTag,
    val cooldowns: Map<String, Long>,
    val powerData: CompoundTag,
    val temporaryPowerId: ResourceLocation?,
    val temporaryPowerExpiresAt: Long,
) {
    /**
     * The packet is sent to the given player's client only.
     */
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }

    companion object {

        /**
         * Builds the packet from the player's current data, using the player's entity number as
         * playerId so the client can find the matching entity.
         */
        fun fromPlayer(player: Player): SyncPowerDataPacket {
            val data = CompoundVData.getCompoundVData(player)
            return SyncPowerDataPacket(
                player.m_19879_(),
                data.assignedPower,
                data.powerLevel,
                data.powerXP,
                data.secondaryPower,
                data.secondaryPowerLevel,
                data.secondaryPowerXP,
                data.secondaryPowerData.m_6426_(),
                data.cooldowns.toMap(),
                data.powerData.m_6426_(),
                data.temporaryPower,
                data.temporaryPowerExpiresAt
            )
        }

        /**
         * The write order here is the wire format, and decode must read in the same order.
         */
        fun encode(packet: SyncPowerDataPacket, buf: FriendlyByteBuf) {
            buf.m_130130_(packet.playerId)

            // A boolean flag comes before each optional ID, so decode knows whether an ID follows.
            buf.writeBoolean(packet.powerID != null)
            if (packet.powerID != null) {
                buf.m_130085_(packet.powerID)
            }

            buf.m_130130_(packet.powerLevel)
            buf.m_130130_(packet.powerXP)

            buf.writeBoolean(packet.secondaryPowerID != null)
            if (packet.secondaryPowerID != null) {
                buf.m_130085_(packet.secondaryPowerID)
            }

            buf.m_130130_(packet.secondaryPowerLevel)
            buf.m_130130_(packet.secondaryPowerXP)
            buf.m_130079_(packet.secondaryPowerData)

            // Cooldowns are written as an entry count, then one string and one long per entry. For
            // example, two cooldowns give a count of 2 and then four values.
            buf.m_130130_(packet.cooldowns.size)
            packet.cooldowns.forEach { (key, value) ->
                buf.m_130070_(key)
                buf.writeLong(value)
            }

            buf.m_130079_(packet.powerData)

            buf.writeBoolean(packet.temporaryPowerId != null)
            if (packet.temporaryPowerId != null) {
                buf.m_130085_(packet.temporaryPowerId)
            }

            buf.writeLong(packet.temporaryPowerExpiresAt)
        }

        /**
         * Kotlin evaluates constructor arguments left to right, so this argument order must match
         * the write order in encode.
         */
        fun decode(buf: FriendlyByteBuf): SyncPowerDataPacket {
            return SyncPowerDataPacket(
                buf.m_130242_(),
                if (buf.readBoolean()) buf.m_130281_() else null,
                buf.m_130242_(),
                buf.m_130242_(),
                if (buf.readBoolean()) buf.m_130281_() else null,
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130260_() ?: CompoundTag(),
                buildMap {
                    // If the stream holds a repeated key, put keeps the last value read.
                    repeat(buf.m_130242_()) {
                        put(buf.m_130277_(), buf.readLong())
                    }
                },
                buf.m_130260_() ?: CompoundTag(),
                if (buf.readBoolean()) buf.m_130281_() else null,
                buf.readLong()
            )
        }

        /**
         * Runs on the receiving client when the packet arrives.
         */
        fun handle(packet: SyncPowerDataPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // enqueueWork defers the update so it runs on the game's main thread, not the network
            // thread.
            context.enqueueWork {
                // If there is no client level, the update is dropped without error.
                val level = Minecraft.m_91087_().f_91073_ ?: return@enqueueWork
                // The update is also dropped if the entity is missing or is not a Player, for
                // example when it is not loaded on this client.
                val player = level.m_6815_(packet.playerId) as? Player ?: return@enqueueWork
                val data = CompoundVData.getCompoundVData(player)
                data.assignedPower = packet.powerID
                data.powerLevel = packet.powerLevel
                data.powerXP = packet.powerXP
                data.secondaryPower = packet.secondaryPowerID
                data.secondaryPowerLevel = packet.secondaryPowerLevel
                data.secondaryPowerXP = packet.secondaryPowerXP
                data.secondaryPowerData = packet.secondaryPowerData.m_6426_()
                // Clearing before putAll removes any client cooldowns that the server no longer
                // has.
                data.cooldowns.clear()
                data.cooldowns.putAll(packet.cooldowns)
                data.powerData = packet.powerData.m_6426_()
                data.temporaryPower = packet.temporaryPowerId
                data.temporaryPowerExpiresAt = packet.temporaryPowerExpiresAt
                // The changed data object is passed back to CompoundVData so it is stored on the
                // player.
                CompoundVData.setCompoundVData(player, data)
            }
            // The handled flag is set right away, before the queued work runs.
            context.packetHandled = true
        }
    }
}
