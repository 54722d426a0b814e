/*
 * Carries a telepathic snapshot of one target player from the server to one client: stats, power,
 * effects, items, spawn and last-death points, and nearby chest positions. The server builds it
 * and calls messagePlayer, which hands it to ModPackets. The client runs decode to rebuild it
 * field by field, then handle opens a TelepathyScreen built from it. The buffer carries no field
 * tags, so encode and decode must keep the exact same field order.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.gui.TelepathyScreen
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkEvent

/**
 * Spawn and last-death coordinates are always present; hasSpawn and hasLastDeath are the only sign
 * of whether they hold real positions.
 */
data class STelepathyDataPacket(
    val targetName:          String,
    val telepathyLevel:      Int,
    val hp:                  Float,
    val maxHp:               Float,
    val hunger:              Int,
    val xpLevel:             Int,
    val powerName:           String,
    val powerLevel:          Int,
    val potionEffects:       List<String>,
    val inventoryItems:      List<String>,
    val armorItems:          List<String>,
    val hasSpawn:            Boolean,
    val spawnX:              Int,
    val spawnY:              Int,
    val spawnZ:              Int,
    val spawnDimension:      String,
    val hasLastDeath:        Boolean,
    val lastDeathX:          Int,
    val lastDeathY:          Int,
    val lastDeathZ:          Int,
    val lastDeathDimension:  String,
    val nearbyChests:        List<Triple<Int,Int,Int>>  // chest positions as (x, y, z)
) {
    /**
     * Sends this packet to just the given player through ModPackets.
     */
    fun messagePlayer(player: ServerPlayer) = ModPackets.sendToPlayer(this, player)

    companion object {
        // Strings lists are written as a count followed by each entry
        private fun FriendlyByteBuf.writeStrList(list: List<String>) {
            writeInt(list.size)
            list.forEach { m_130070_(it) }
        }
        private fun FriendlyByteBuf.readStrList(): List<String> {
            // For a count of zero or below, 0 until n is empty, so the result is an empty list.
            val n = readInt()
            return (0 until n).map { m_130277_() }
        }

        fun encode(packet: STelepathyDataPacket, buf: FriendlyByteBuf) {
            buf.m_130070_(packet.targetName)
            buf.writeInt(packet.telepathyLevel)
            buf.writeFloat(packet.hp)
            buf.writeFloat(packet.maxHp)
            buf.writeInt(packet.hunger)
            buf.writeInt(packet.xpLevel)
            buf.m_130070_(packet.powerName)
            buf.writeInt(packet.powerLevel)
            buf.writeStrList(packet.potionEffects)
            buf.writeStrList(packet.inventoryItems)
            buf.writeStrList(packet.armorItems)
            buf.writeBoolean(packet.hasSpawn)
            // These coordinates are written even when hasSpawn is false, so the layout has a fixed
            // shape and decode needs no branch.
            buf.writeInt(packet.spawnX); buf.writeInt(packet.spawnY); buf.writeInt(packet.spawnZ)
            buf.m_130070_(packet.spawnDimension)
            buf.writeBoolean(packet.hasLastDeath)
            buf.writeInt(packet.lastDeathX); buf.writeInt(packet.lastDeathY); buf.writeInt(packet.lastDeathZ)
            buf.m_130070_(packet.lastDeathDimension)
            // Chests are sent as a count followed by three ints per position. For example, two
            // chests take 4 + 2 × 12 = 28 bytes.
            buf.writeInt(packet.nearbyChests.size)
            packet.nearbyChests.forEach { (x,y,z) -> buf.writeInt(x); buf.writeInt(y); buf.writeInt(z) }
        }

        fun decode(buf: FriendlyByteBuf): STelepathyDataPacket {
            val targetName     = buf.m_130277_()
            val telepathyLevel = buf.readInt()
            val hp             = buf.readFloat()
            val maxHp          = buf.readFloat()
            val hunger         = buf.readInt()
            val xpLevel        = buf.readInt()
            val powerName      = buf.m_130277_()
            val powerLevel     = buf.readInt()
            val potionEffects  = buf.readStrList()
            val inventoryItems = buf.readStrList()
            val armorItems     = buf.readStrList()
            val hasSpawn       = buf.readBoolean()
            val spawnX         = buf.readInt(); val spawnY = buf.readInt(); val spawnZ = buf.readInt()
            val spawnDimension = buf.m_130277_()
            val hasLastDeath   = buf.readBoolean()
            val lastDeathX     = buf.readInt(); val lastDeathY = buf.readInt(); val lastDeathZ = buf.readInt()
            val lastDeathDim   = buf.m_130277_()
            val numChests      = buf.readInt()
            val nearbyChests   = (0 until numChests).map {
                // Kotlin evaluates arguments left to right, so the three reads fill x, y and z in
                // the same order encode wrote them.
                Triple(buf.readInt(), buf.readInt(), buf.readInt())
            }
            return STelepathyDataPacket(
                targetName, telepathyLevel, hp, maxHp, hunger, xpLevel, powerName, powerLevel,
                potionEffects, inventoryItems, armorItems,
                hasSpawn, spawnX, spawnY, spawnZ, spawnDimension,
                hasLastDeath, lastDeathX, lastDeathY, lastDeathZ, lastDeathDim,
                nearbyChests
            )
        }

        fun handle(packet: STelepathyDataPacket, ctx: Supplier<NetworkEvent.Context>) {
            // enqueueWork moves the screen opening onto the client's main thread instead of the
            // network thread that delivers the packet.
            ctx.get().enqueueWork {
                Minecraft.m_91087_().m_91152_(TelepathyScreen(packet))
            }
            // The packet is marked handled at once, before the queued screen work has run.
            ctx.get().packetHandled = true
        }
    }
}
