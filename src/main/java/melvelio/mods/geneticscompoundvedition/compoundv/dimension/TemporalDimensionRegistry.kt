package melvelio.mods.geneticscompoundvedition.compoundv.dimension

import com.mojang.logging.LogUtils
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import org.slf4j.Logger

/**
 * Manages the Temporal Snapshot Dimension.
 */
object TemporalDimensionRegistry {
    private val LOGGER: Logger = LogUtils.getLogger()
    
    /**
     * The dimension key for the temporal snapshot dimension.
     */
    val TEMPORAL_DIMENSION_KEY: ResourceKey<Level> = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation("geneticscompoundvedition", "temporal_snapshot")
    )
    
    /**
     * Gets the temporal snapshot dimension level, or null if not loaded.
     */
    fun getTemporalWorld(server: MinecraftServer): ServerLevel? {
        // Logs an error on every call that finds no level; use isTemporalDimensionLoaded for
        // checks that should stay quiet.
        val world = server.getLevel(TEMPORAL_DIMENSION_KEY)
        if (world == null) {
            LOGGER.error("[TEMPORAL] Temporal snapshot dimension not found! Is it registered correctly?")
        }
        return world
    }

    /**
     * Checks if the temporal snapshot dimension is loaded.
     */
    fun isTemporalDimensionLoaded(server: MinecraftServer): Boolean {
        // Same lookup as getTemporalWorld, without the logging.
        return server.getLevel(TEMPORAL_DIMENSION_KEY) != null
    }
    
    /**
     * Checks if a level is the temporal dimension.
     */
    fun isTemporalDimension(level: Level): Boolean {
        // Takes any Level, so client levels can be checked as well.
        return level.dimension() == TEMPORAL_DIMENSION_KEY
    }
}
