/*
 * Cleans up a player's time-travel state when they die, log out or respawn, as a Forge event
 * subscriber object with no state of its own besides a logger. Death and logout act only when the
 * player's current level passes TemporalDimensionRegistry.isTemporalDimension. Each of those two
 * handlers reads CompoundVData, passes the stored snapshot id to
 * TemporalSnapshotManager.cleanupSnapshot, runs m_128473_ on the same eleven _timetravel_ keys of
 * powerData and writes the data back with setCompoundVData. Logout also tries to send the player
 * to the stored origin world before this cleanup. Respawn clears the same keys only when the
 * snapshot id key is present, and does not call the snapshot manager.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import com.mojang.logging.LogUtils

import kotlin.jvm.JvmStatic

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.temporal.TemporalSnapshotManager

import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Handles edge cases and cleanup for time travel capability
 * - Player death in temporal dimension
 * - Player disconnecting in temporal dimension
 * - Respawn with lingering temporal data
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition")
object TemporalEventHandler {
    /**
     * One logger shared by all three handlers, with every message tagged [TEMPORAL] so they can be
     * found together in the server log.
     */
    private val LOGGER = LogUtils.getLogger()

    /**
     * Handle player death - ensure cleanup
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerDeath(event: LivingDeathEvent) {
        // Any dying entity that is not a ServerPlayer returns here, so mobs dying in the temporal
        // dimension trigger nothing.
        val player = event.entity as? ServerPlayer ?: return

        // Check if player is in temporal dimension
        if (!TemporalDimensionRegistry.isTemporalDimension(player.m_9236_())) return

        LOGGER.warn("[TEMPORAL] Player {} died in temporal dimension - initiating emergency cleanup", player.m_7755_().string)

        // The edits below change this data object, and they are only written back by the
        // setCompoundVData call at the end of the handler.
        val data = CompoundVData.getCompoundVData(player)

        // Clean up snapshot immediately
        val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")
        // On death the temporal world is taken from the player's own m_284548_, while logout asks
        // TemporalDimensionRegistry.getTemporalWorld with the server; both paths are reached only
        // after the isTemporalDimension check passed.
        val temporalWorld = player.m_284548_()
        TemporalSnapshotManager.cleanupSnapshot(snapshotId, temporalWorld)

        // Clear all temporal data
        data.powerData.m_128473_("_timetravel_snapshot_id")
        data.powerData.m_128473_("_timetravel_bubble_created")
        data.powerData.m_128473_("_timetravel_max_bubble_duration")
        data.powerData.m_128473_("_timetravel_origin_dimension")
        data.powerData.m_128473_("_timetravel_entry_x")
        data.powerData.m_128473_("_timetravel_entry_y")
        data.powerData.m_128473_("_timetravel_entry_z")
        data.powerData.m_128473_("_timetravel_entry_time")
        data.powerData.m_128473_("_timetravel_max_duration")
        data.powerData.m_128473_("_timetravel_warning_sent")
        data.powerData.m_128473_("_timetravel_state")

        // The data is written back only after all eleven keys have been handled, so the player's
        // stored data is updated in a single call.
        CompoundVData.setCompoundVData(player, data)

        LOGGER.info("[TEMPORAL] Emergency cleanup completed for player {}", player.m_7755_().string)
    }

    /**
     * Handle player logout - ensure cleanup and return to origin
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        // Any entity that is not a ServerPlayer returns here before any data is read.
        val player = event.entity as? ServerPlayer ?: return

        // Check if player is in temporal dimension
        if (!TemporalDimensionRegistry.isTemporalDimension(player.m_9236_())) return

        LOGGER.warn("[TEMPORAL] Player {} disconnecting from temporal dimension - forcing return", player.m_7755_().string)

        val data = CompoundVData.getCompoundVData(player)

        // The snapshot id is read before any key is removed, because the removals further down
        // include _timetravel_snapshot_id itself.
        val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")

        // Try to teleport player back to origin before cleanup
        val originDimensionId = ResourceLocation.parse(data.powerData.m_128461_("_timetravel_origin_dimension"))
        // The origin dimension key is rebuilt from the string stored under
        // _timetravel_origin_dimension.
        val originDimensionKey = ResourceKey.m_135785_(
            Registries.f_256858_,
            originDimensionId
        )
        // When m_129880_ gives null, the else branch only logs an error; the snapshot cleanup and
        // key removal still run, so the player keeps no temporal data even though m_8999_ was
        // never called.
        val originWorld = player.f_8924_.m_129880_(originDimensionKey)

        if (originWorld != null) {
            val originX = data.powerData.m_128459_("_timetravel_entry_x")
            val originY = data.powerData.m_128459_("_timetravel_entry_y")
            val originZ = data.powerData.m_128459_("_timetravel_entry_z")

            // The stored entry coordinates are passed together with the player's current m_146908_
            // and m_146909_ values.
            player.m_8999_(originWorld, originX, originY, originZ, player.m_146908_(), player.m_146909_())
            LOGGER.info("[TEMPORAL] Player {} teleported back to origin before disconnect", player.m_7755_().string)
        } else {
            LOGGER.error("[TEMPORAL] Could not find origin world for player {} - they may be stuck!", player.m_7755_().string)
        }

        // Clean up snapshot
        val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
        // Snapshot cleanup runs after the attempt to return the player, so the snapshot still
        // exists while m_8999_ runs.
        TemporalSnapshotManager.cleanupSnapshot(snapshotId, temporalWorld)

        // Clear all temporal data
        data.powerData.m_128473_("_timetravel_snapshot_id")
        data.powerData.m_128473_("_timetravel_bubble_created")
        data.powerData.m_128473_("_timetravel_max_bubble_duration")
        data.powerData.m_128473_("_timetravel_origin_dimension")
        data.powerData.m_128473_("_timetravel_entry_x")
        data.powerData.m_128473_("_timetravel_entry_y")
        data.powerData.m_128473_("_timetravel_entry_z")
        data.powerData.m_128473_("_timetravel_entry_time")
        data.powerData.m_128473_("_timetravel_max_duration")
        data.powerData.m_128473_("_timetravel_warning_sent")
        data.powerData.m_128473_("_timetravel_state")

        CompoundVData.setCompoundVData(player, data)

        LOGGER.info("[TEMPORAL] Cleanup completed for disconnecting player {}", player.m_7755_().string)
    }

    /**
     * Handle respawn - just clean up temporal data
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerRespawn(event: PlayerEvent.PlayerRespawnEvent) {
        // Players respawning without a time-travel session pass through here but fail the key
        // check below and are left unchanged.
        val player = event.entity as? ServerPlayer ?: return

        val data = CompoundVData.getCompoundVData(player)

        // If player still has temporal data, clean up
        if (data.powerData.m_128441_("_timetravel_snapshot_id")) {
            // Only the snapshot id key gates this branch; other _timetravel_ keys left without
            // that id are not removed by this handler.
            LOGGER.warn("[TEMPORAL] Player {} respawned with lingering temporal data - cleaning up", player.m_7755_().string)

            // Clear temporal data
            data.powerData.m_128473_("_timetravel_snapshot_id")
            data.powerData.m_128473_("_timetravel_bubble_created")
            data.powerData.m_128473_("_timetravel_max_bubble_duration")
            data.powerData.m_128473_("_timetravel_origin_dimension")
            data.powerData.m_128473_("_timetravel_entry_x")
            data.powerData.m_128473_("_timetravel_entry_y")
            data.powerData.m_128473_("_timetravel_entry_z")
            data.powerData.m_128473_("_timetravel_entry_time")
            data.powerData.m_128473_("_timetravel_max_duration")
            data.powerData.m_128473_("_timetravel_warning_sent")
            data.powerData.m_128473_("_timetravel_state")

            // Unlike death and logout, respawn makes no cleanupSnapshot call; it only removes the
            // stored keys and saves the data.
            CompoundVData.setCompoundVData(player, data)
        }
    }
}
