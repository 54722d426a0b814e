package melvelio.mods.geneticscompoundvedition.compoundv.dimension

import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level

/**
 * Holds the key of the custom "pocket_dimension" dimension.
 */
object PocketDimensionRegistry {
    
    // Custom dimension key for the pocket dimension
    val POCKET_DIMENSION_KEY: ResourceKey<net.minecraft.world.level.Level> = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation("geneticscompoundvedition", "pocket_dimension")
    )
    
    /**
     * Gets the pocket dimension world.
     */
    fun getPocketWorld(server: MinecraftServer): ServerLevel? {
        // Null when the dimension is not present on this server.
        return server.getLevel(POCKET_DIMENSION_KEY)
    }
    
    /**
     * Checks if a level is the pocket dimension.
     */
    fun isInPocketDimension(level: net.minecraft.world.level.Level): Boolean {
        // Compares keys only, so it works for any Level, client or server.
        return level.dimension() == POCKET_DIMENSION_KEY
    }
}
