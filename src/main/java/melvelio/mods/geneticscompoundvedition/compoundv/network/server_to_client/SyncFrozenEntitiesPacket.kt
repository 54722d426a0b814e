/*
 * Mirrors the server's set of time-frozen entities into a client-side cache held by
 * TimeStopManager. Each packet pairs a SyncAction with a map from entity UUID to FrozenEntityData.
 * encode and decode walk that map with one shared field layout, and handle applies the action on
 * the client's main thread. ADD and REMOVE change single entries, REPLACE hands over the whole map
 * and CLEAR empties the cache. REMOVE also passes each entry's saved velocity to the matching
 * loaded entity.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.LinkedHashMap
import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.util.FrozenEntityData
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * frozenData defaults to an empty map, so a packet can be built from the action alone and then
 * encodes a count of zero.
 */
data class SyncFrozenEntitiesPacket(
    val action: SyncAction,
    val frozenData: Map<UUID, FrozenEntityData> = emptyMap()
) {
    /**
     * The wire format carries only the ordinal, so both ends depend on this declaration order: ADD
     * is 0, REMOVE 1, REPLACE 2 and CLEAR 3. Reordering the constants or inserting new ones
     * changes what decode picks.
     */
    enum class SyncAction {
        ADD,
        REMOVE,
        REPLACE,
        CLEAR
    }
    
    companion object {
        fun encode(packet: SyncFrozenEntitiesPacket, buf: FriendlyByteBuf) {
            // Write the action type
            buf.m_130130_(packet.action.ordinal)
            
            // Write the number of entities
            buf.m_130130_(packet.frozenData.size)
            
            // Write each entity's data
            packet.frozenData.forEach { (uuid, data) ->
                buf.m_130077_(uuid)
                // After the UUID, each entry is a fixed run of 6 doubles, 5 floats and 1 boolean,
                // which is 48 + 20 + 1 = 69 bytes. decode reads them in exactly this order, so
                // adding a field to FrozenEntityData means changing both loops.
                buf.writeDouble(data.savedX)
                buf.writeDouble(data.savedY)
                buf.writeDouble(data.savedZ)
                buf.writeFloat(data.savedYRot)
                buf.writeFloat(data.savedXRot)
                buf.writeFloat(data.savedYBodyRot)
                buf.writeFloat(data.savedYHeadRot)
                buf.writeDouble(data.savedVelocityX)
                buf.writeDouble(data.savedVelocityY)
                buf.writeDouble(data.savedVelocityZ)
                buf.writeFloat(data.savedFallDistance)
                buf.writeBoolean(data.savedOnGround)
            }
        }
        
        fun decode(buf: FriendlyByteBuf): SyncFrozenEntitiesPacket {
            // Read the action type
            val actionOrdinal = buf.m_130242_()
            // values() is indexed directly, so the ordinal read here must be one that encode
            // wrote; an ordinal of 2, for example, yields REPLACE.
            val action = SyncAction.values()[actionOrdinal]
            
            // Read the number of entities
            val count = buf.m_130242_()
            
            // Read each entity's data
            val dataMap = LinkedHashMap<UUID, FrozenEntityData>()
            // Entries go into a LinkedHashMap, which keeps them in the order they arrived, and
            // that is the sender's iteration order.
            for (i in 0 until count) {
                val uuid = buf.m_130259_()
                val savedX = buf.readDouble()
                val savedY = buf.readDouble()
                val savedZ = buf.readDouble()
                val savedYRot = buf.readFloat()
                val savedXRot = buf.readFloat()
                val savedYBodyRot = buf.readFloat()
                val savedYHeadRot = buf.readFloat()
                val savedVelocityX = buf.readDouble()
                val savedVelocityY = buf.readDouble()
                val savedVelocityZ = buf.readDouble()
                val savedFallDistance = buf.readFloat()
                val savedOnGround = buf.readBoolean()
                
                // The UUID serves both as the map key and as the first constructor argument of
                // FrozenEntityData.
                val data = FrozenEntityData(
                    uuid,
                    savedX = savedX,
                    savedY = savedY,
                    savedZ = savedZ,
                    savedYRot = savedYRot,
                    savedXRot = savedXRot,
                    savedYBodyRot = savedYBodyRot,
                    savedYHeadRot = savedYHeadRot,
                    savedVelocityX = savedVelocityX,
                    savedVelocityY = savedVelocityY,
                    savedVelocityZ = savedVelocityZ,
                    savedFallDistance = savedFallDistance,
                    savedOnGround = savedOnGround
                )
                
                dataMap[uuid] = data
            }
            
            return SyncFrozenEntitiesPacket(action, dataMap)
        }
        
        fun handle(packet: SyncFrozenEntitiesPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            // enqueueWork runs the action on the client's main thread, and packetHandled is set
            // before that work runs.
            context.enqueueWork {
                when (packet.action) {
                    // ADD calls addClientFrozenEntity once per entry and, unlike REMOVE, never
                    // touches any entity's velocity.
                    SyncAction.ADD -> {
                        // Add entities to client-side cache
                        packet.frozenData.forEach { (uuid, data) ->
                            melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager.addClientFrozenEntity(uuid, data)
                        }
                    }
                    SyncAction.REMOVE -> {
                        val level = Minecraft.m_91087_().f_91073_
                        // When f_91073_ is null, only the cache entries are dropped and no entity
                        // receives its saved velocity.
                        if (level != null) {
                            // Remove entities from client-side cache and restore their velocity
                            packet.frozenData.forEach { (uuid, data) ->
                                melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager.removeClientFrozenEntity(uuid)
                                
                                // Restore velocity for the first entity with this UUID
                                for (entity in level.m_104735_()) {
                                    // Each UUID triggers a linear scan of m_104735_() that stops
                                    // at the first m_20148_() match. With 3 UUIDs and 200 entities
                                    // that is up to 600 comparisons. A UUID with no loaded entity
                                    // is only removed from the cache.
                                    if (entity.m_20148_() == uuid) {
                                        // Restore velocity - using exact saved values
                                        entity.m_20334_(data.savedVelocityX, data.savedVelocityY, data.savedVelocityZ)
                                        println("[TIMESTOP_CLIENT] Restored velocity for entity $uuid: (${data.savedVelocityX}, ${data.savedVelocityY}, ${data.savedVelocityZ})")
                                        break
                                    }
                                }
                            }
                        } else {
                            // If level is not available, just remove from cache
                            packet.frozenData.keys.forEach { uuid ->
                                melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager.removeClientFrozenEntity(uuid)
                            }
                        }
                    }
                    SyncAction.REPLACE -> {
                        // Replace the entire client-side cache
                        TimeStopManager.replaceClientFrozenEntities(packet.frozenData)
                    }
                    SyncAction.CLEAR -> {
                        // Clear the client-side cache
                        TimeStopManager.clearClientFrozenEntities()
                    }
                }
            }
            context.packetHandled = true
        }
    }
    
    /**
     * Sends this packet to a specific player
     */
    fun messagePlayer(player: Player) {
        ModPackets.sendToPlayer(this, player)
    }
    
    /**
     * Sends this packet to all players
     */
    fun messageAll() {
        ModPackets.sendToAll(this)
    }
}
