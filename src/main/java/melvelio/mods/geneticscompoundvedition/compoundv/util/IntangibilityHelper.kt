package melvelio.mods.geneticscompoundvedition.compoundv.util

import com.mojang.logging.LogUtils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player

import org.slf4j.Logger

/**
 * Helper utility for the intangibility system
 * Provides quick access to check if players are intangible
 */
object IntangibilityHelper {
    private val LOGGER: Logger = LogUtils.getLogger()

    // Player UUIDs currently in intangible state (server-side)
    private val activeIntangibles: ConcurrentHashMap<UUID, Boolean> = ConcurrentHashMap()

    // Set of player UUIDs currently in intangible state (client-side)
    private val clientIntangibles: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    /**
     * Check if an entity is currently intangible
     * Checks the server-side state, and on the client side the client-side state
     */
    @JvmStatic
    fun isIntangible(entity: Entity?): Boolean {
        // Only players can be intangible; null and any other entity give false.
        if (entity == null) return false
        if (entity !is Player) return false
        // The client's set is read for a client-side entity only: where server and client share
        // one program, the server would otherwise still see the client's entry.
        return activeIntangibles.containsKey(entity.uuid) || entity.level().isClientSide && clientIntangibles.contains(entity.uuid)
    }

    /**
     * Set server-side intangible state
     */
    @JvmStatic
    fun setIntangible(playerUuid: UUID, active: Boolean) {
        if (active) {
            // Only key presence is read; the stored value is always true.
            activeIntangibles[playerUuid] = true
        } else {
            // Removing a player that isn't present does nothing.
            activeIntangibles.remove(playerUuid)
        }
    }

    /**
     * Client-side: Add intangible state for a player
     */
    @JvmStatic
    fun addClientIntangible(playerUuid: UUID) {
        // Repeated adds keep one entry, so a single remove clears it.
        clientIntangibles.add(playerUuid)
        LOGGER.debug("[INTANGIBLE_CLIENT] Player {} is now intangible", playerUuid)
    }

    /**
     * Client-side: Remove intangible state for a player
     */
    @JvmStatic
    fun removeClientIntangible(playerUuid: UUID) {
        clientIntangibles.remove(playerUuid)
        LOGGER.debug("[INTANGIBLE_CLIENT] Player {} is no longer intangible", playerUuid)
    }

    /**
     * Check if a block is unphasable (bedrock, portals, command blocks, etc.)
     */
    @JvmStatic
    fun isUnphasable(blockId: String): Boolean {
        // Exact match on the namespaced id; any id not listed, including blocks from other mods,
        // is phasable. The set is rebuilt on every call.
        return blockId in setOf(
            "minecraft:bedrock",
            "minecraft:barrier",
            "minecraft:end_portal_frame",
            "minecraft:end_portal",
            "minecraft:nether_portal",
            "minecraft:command_block",
            "minecraft:chain_command_block",
            "minecraft:repeating_command_block",
            "minecraft:structure_block",
            "minecraft:jigsaw",
            "minecraft:light"
        )
    }

    /**
     * Get count of intangible players - server-side only
     */
    @JvmStatic
    fun getIntangibleCount(): Int = activeIntangibles.size

    /**
     * Clear all intangible states
     */
    @JvmStatic
    fun clearAll() {
        // Empties both the server and client records.
        activeIntangibles.clear()
        clientIntangibles.clear()
    }
}
