/*
 * Tells clients that a player, identified by entity id, has reached a new level in a power named
 * by a resource location. Senders call messagePlayer or messageTrackingAndSelf, and both hand the
 * packet to ModPackets. encode and decode share one field order. handle runs on the client main
 * thread, looks up the id in the client level and shows a chat line only on the client whose own
 * player has that id.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Sent when a player levels up a power
 *
 * Usage:
 *   PowerLevelUpPacket(playerID, powerID, newLevel).messagePlayer(player)
 */
data class PowerLevelUpPacket(val playerId: Int,
                         val powerID: ResourceLocation,
                         val newLevel: Int) {

    // ════════════════════════════════════════════════════════════════
    // HELPER METHODS
    // ════════════════════════════════════════════════════════════════

    /**
     * Send to specific player
     */
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }

    /**
     * Send to tracking players and the player itself
     */
    fun messageTrackingAndSelf(player: Player) {
        ModPackets.sendToTrackingAndSelf(this, player)
    }

    companion object {

        // ════════════════════════════════════════════════════════════════
        // ENCODE / DECODE
        // ════════════════════════════════════════════════════════════════

        fun encode(packet: PowerLevelUpPacket, buf: FriendlyByteBuf) {
            // A VarInt stores values from 0 to 127 in one byte. The write order (id, power
            // location, level) must match decode exactly.
            buf.writeVarInt(packet.playerId)
            buf.writeResourceLocation(packet.powerID)
            buf.writeVarInt(packet.newLevel)
        }

        fun decode(buf: FriendlyByteBuf): PowerLevelUpPacket {
            val playerId = buf.readVarInt()
            val powerID = buf.readResourceLocation()
            val newLevel = buf.readVarInt()

            return PowerLevelUpPacket(playerId, powerID, newLevel)
        }

        // ════════════════════════════════════════════════════════════════
        // HANDLE
        // ════════════════════════════════════════════════════════════════

        fun handle(packet: PowerLevelUpPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()

            context.enqueueWork {
                // This needs both a client level and a loaded Player entity with that id. If
                // either is missing, no message appears, even on the client that owns the id.
                val level = Minecraft.getInstance().level ?: return@enqueueWork
                // Skip when the entity is missing or not a player
                val player = level.getEntity(packet.playerId) as? Player ?: return@enqueueWork

                // ═══════════════════════════════════════════════════════════
                // 1. SHOW LEVEL UP MESSAGE (for local player)
                // ═══════════════════════════════════════════════════════════
                val localPlayer = Minecraft.getInstance().player
                // Other clients that track this player also receive the packet, but the id check
                // fails for them, so only the levelling player sees the line.
                if (localPlayer != null && localPlayer.id == packet.playerId) {
                    // §6 and §l make the tag gold and bold, and §f switches the level text to
                    // white.
                    localPlayer.sendSystemMessage(
                        Component.literal("§6§l[POWER UP!] §fLevel ${packet.newLevel}")
                    )
                }
            }

            // The packet is marked handled right after queuing, whether or not the queued work
            // finds the player.
            context.packetHandled = true
        }
    }
}
