package melvelio.mods.geneticscompoundvedition.compoundv.dimension

import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * Singleton manager for pocket dimensions.
 * 
 * Architecture:
 * - ONE dimension for ALL players (pocket_dimension)
 * - Each player gets a separate "space" on a grid with 100-block spacing on the X and Z axes
 * - Each space is a hollow cube of pocket fabric
 * 
 * SavedData structure:
 * - playerPositions: Map<UUID, BlockPos> - mapping of player UUID to their pocket space position
 * - initializedPockets: Map<UUID, Boolean> - players whose pockets have been initialized
 * - playerRadii: Map<UUID, Int> - pocket radius per player
 * - nextIndex: int - next available space index
 */
object PocketDimensionManager {
    
    private val LOGGER = LoggerFactory.getLogger(PocketDimensionManager::class.java)
    
    // Spacing between pocket spaces
    private const val POCKET_SPACING = 100
    
    // Pocket space dimensions
    const val POCKET_RADIUS = 12 // 12 blocks in each direction
    private const val POCKET_Y_LEVEL = 100
    private const val BASE_RADIUS = 8
    
    /**
     * Kept in the overworld's storage, so positions persist even while the pocket dimension is not
     * loaded.
     */
    private fun getData(server: MinecraftServer): PocketDimensionSavedData {
        return PocketDimensionSavedData.getOrCreate(server)
    }
    
    /**
     * Gets or creates a pocket space for the player.
     * Each player gets a unique 100-block area in the pocket dimension.
     */
    fun getOrCreatePocketPosition(player: ServerPlayer): BlockPos {
        val server = player.server
        val data = getData(server)
        val uuid = player.uuid
        
        // Check if player already has a pocket space
        val existing = data.playerPositions[uuid]
        // A player keeps the same space for good; later calls never move it.
        if (existing != null) {
            return existing
        }
        
        // Assign new pocket space
        val newPosition = calculatePocketPosition(data.nextIndex)
        // Indices only grow and are never handed back, so each new player gets a fresh space.
        data.nextIndex++
        data.playerPositions[uuid] = newPosition
        // Without this the new assignment would not be written to disk.
        data.setDirty()
        
        LOGGER.info("[POCKET] Created pocket space for {} at {}", player.name.string, newPosition)
        return newPosition
    }
    
    /**
     * Gets the pocket position for a player (doesn't create if missing).
     */
    fun getPocketPosition(playerUuid: java.util.UUID, server: MinecraftServer): BlockPos? {
        return getData(server).playerPositions[playerUuid]
    }
    
    /**
     * Checks if a player's pocket has been initialized with building.
     */
    fun isPocketInitialized(playerUuid: java.util.UUID, server: MinecraftServer): Boolean {
        // A player with no entry counts as not initialized.
        return getData(server).initializedPockets[playerUuid] == true
    }
    
    /**
     * Marks a player's pocket as initialized.
     */
    fun markPocketInitialized(playerUuid: java.util.UUID, server: MinecraftServer) {
        val data = getData(server)
        data.initializedPockets[playerUuid] = true
        data.setDirty()
    }
    
    /**
     * Gets a player's pocket radius (defaults to POCKET_RADIUS).
     */
    fun getPlayerRadius(playerUuid: java.util.UUID, server: MinecraftServer): Int {
        // The fallback is not stored; only setPlayerRadius persists a value.
        return getData(server).playerRadii[playerUuid] ?: POCKET_RADIUS
    }
    
    /**
     * Sets a player's pocket radius.
     */
    fun setPlayerRadius(playerUuid: java.util.UUID, radius: Int, server: MinecraftServer) {
        val data = getData(server)
        data.playerRadii[playerUuid] = radius
        data.setDirty()
    }
    
    /**
     * Calculates the position for a pocket space based on index.
     * Spaces are arranged in a grid: X increases by 100 per index,
     * and every 10 indices Z increases by 100.
     * Index 0: (0, 100, 0)
     * Index 1: (100, 100, 0)
     * Index 2: (200, 100, 0)
     * etc.
     * 
     * Y = 100
     */
    private fun calculatePocketPosition(index: Int): BlockPos {
        val gridSize = 10 // 10 spaces per row
        // Example: index 23 gives x = 300, z = 200. Rows run along X with 10 per row, and Z grows
        // without limit. Centers are 100 apart, so shells with radius below 50 do not touch their
        // neighbours.
        val x = (index % gridSize) * POCKET_SPACING
        val z = (index / gridSize) * POCKET_SPACING
        return BlockPos(x, POCKET_Y_LEVEL, z)
    }
    
    /**
     * Builds the pocket walls with given radius.
     * Creates a hollow cube of pocket fabric from Y-8 to Y-8+radius*2.
     */
    fun buildPocketWalls(world: net.minecraft.server.level.ServerLevel, centerPos: BlockPos, radius: Int = POCKET_RADIUS) {
        LOGGER.info("[POCKET] Building pocket walls (radius={}) at {}", radius, centerPos)
        val wallBlock = ModBlocks.POCKET_FABRIC.get().defaultBlockState()
        
        // Build walls (hollow) - height is always radius * 2 (8 blocks for radius 4)
        val heightStart = -8
        // Example: radius 12 at center y 100 spans y 92 to 116 and 25 blocks across in X and Z.
        val heightEnd = -8 + (radius * 2)
        
        // Visits (2r+1)^3 positions, 15,625 for radius 12, but sets only those on the shell.
        for (dx in -radius..radius) {
            for (dy in heightStart..heightEnd) {
                for (dz in -radius..radius) {
                    // Only place blocks on the shell
                    val isWall = dx == -radius || dx == radius ||
                                 dy == heightStart || dy == heightEnd ||
                                 dz == -radius || dz == radius
                    
                    if (isWall) {
                        // Flag 3 updates neighbours and sends the change to clients.
                        world.setBlock(centerPos.offset(dx, dy, dz), wallBlock, 3)
                    }
                }
            }
        }
    }
    
    /**
     * Expands the pocket: clears the shell of the old radius to air,
     * then builds new walls with the new radius.
     */
    fun expandPocket(world: net.minecraft.server.level.ServerLevel, centerPos: BlockPos, oldRadius: Int, newRadius: Int) {
        LOGGER.info("[POCKET] Expanding pocket from radius {} to {} at {}", oldRadius, newRadius, centerPos)
        val airBlock = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
        
        // Remove old walls first
        val oldHeightStart = -8
        val oldHeightEnd = -8 + (oldRadius * 2)
        
        // Only the old shell is cleared; anything inside it stays in place.
        for (dx in -oldRadius..oldRadius) {
            for (dy in oldHeightStart..oldHeightEnd) {
                for (dz in -oldRadius..oldRadius) {
                    val isOldWall = dx == -oldRadius || dx == oldRadius ||
                                    dy == oldHeightStart || dy == oldHeightEnd ||
                                    dz == -oldRadius || dz == oldRadius
                    
                    if (isOldWall) {
                        world.setBlock(centerPos.offset(dx, dy, dz), airBlock, 3)
                    }
                }
            }
        }
        
        // Build new walls with new radius
        buildPocketWalls(world, centerPos, newRadius)
    }
    
    /**
     * Gets the bottom-center of the pocket for player spawn.
     */
    fun getSpawnPosition(centerPos: BlockPos, radius: Int = POCKET_RADIUS): BlockPos {
        // Spawn at the bottom center of the pocket, at floor level
        val floorY = -8 // Bottom of pocket
        // With center y 100 the floor block is at 92 and the spawn at 94.
        return BlockPos(centerPos.x, centerPos.y + floorY + 2, centerPos.z)
    }
}
