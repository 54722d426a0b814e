/*
 * Holds, per player UUID, the pocket's grid position, whether it has been initialized and its
 * radius, plus the next free grid index, and persists them in the overworld's saved-data storage.
 * Each map is written as its own list of compounds keyed by the UUID. load reads the three lists
 * independently, so a UUID may appear in any subset of them. getOrCreate hands every caller the
 * same cached instance, so callers change the maps directly and must call setDirty for the change
 * to be saved.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.dimension

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData
import java.util.UUID

/**
 * SavedData for pocket dimension.
 * Stores positions, initialization status, and pocket radii for all players.
 */
class PocketDimensionSavedData : SavedData() {
    
    val playerPositions = mutableMapOf<UUID, BlockPos>()
    val initializedPockets = mutableMapOf<UUID, Boolean>()
    val playerRadii = mutableMapOf<UUID, Int>()
    /**
     * The grid index the next new pocket gets; after three assignments it is 3, which the manager
     * turns into (300, 100, 0) on its 10-wide grid.
     */
    var nextIndex: Int = 0
    
    override fun save(tag: CompoundTag): CompoundTag {
        // Save positions
        val positionsList = ListTag()
        for ((uuid, pos) in playerPositions) {
            val posEntry = CompoundTag()
            // Stored as an int array, which getUUID reads back in load.
            posEntry.putUUID("uuid", uuid)
            posEntry.putInt("x", pos.x)
            posEntry.putInt("y", pos.y)
            posEntry.putInt("z", pos.z)
            positionsList.add(posEntry)
        }
        tag.put("positions", positionsList)
        
        // Save initialized status
        val initList = ListTag()
        for ((uuid, initialized) in initializedPockets) {
            val initEntry = CompoundTag()
            initEntry.putUUID("uuid", uuid)
            initEntry.putBoolean("init", initialized)
            initList.add(initEntry)
        }
        tag.put("initialized", initList)
        
        // Save radii
        val radiiList = ListTag()
        for ((uuid, radius) in playerRadii) {
            val radiusEntry = CompoundTag()
            radiusEntry.putUUID("uuid", uuid)
            radiusEntry.putInt("radius", radius)
            radiiList.add(radiusEntry)
        }
        tag.put("radii", radiiList)
        
        // Save next index
        tag.putInt("nextIndex", nextIndex)
        
        return tag
    }
    
    companion object {
        private const val DATA_NAME = "geneticscompoundvedition_pocket_dimension"
        
        fun load(tag: CompoundTag): PocketDimensionSavedData {
            val data = PocketDimensionSavedData()
            
            // Load positions
            val positionsList = tag.getList("positions", 10) // 10 = CompoundTag
            for (i in 0 until positionsList.size) {
                val posEntry = positionsList.getCompound(i)
                // An entry that can't be read, such as one without a valid uuid, is skipped by the
                // catch instead of failing the whole load; a missing x, y or z reads as 0.
                try {
                    val uuid = posEntry.getUUID("uuid")
                    val x = posEntry.getInt("x")
                    val y = posEntry.getInt("y")
                    val z = posEntry.getInt("z")
                    data.playerPositions[uuid] = BlockPos(x, y, z)
                } catch (e: Throwable) {
                    // Skip corrupted entry
                }
            }
            
            // Load initialized status
            val initList = tag.getList("initialized", 10)
            for (i in 0 until initList.size) {
                val initEntry = initList.getCompound(i)
                try {
                    val uuid = initEntry.getUUID("uuid")
                    // getBoolean yields false for a missing flag.
                    val initialized = initEntry.getBoolean("init")
                    data.initializedPockets[uuid] = initialized
                } catch (e: Throwable) {
                    // Skip corrupted entry
                }
            }
            
            // Load radii
            val radiiList = tag.getList("radii", 10)
            for (i in 0 until radiiList.size) {
                val radiusEntry = radiiList.getCompound(i)
                try {
                    val uuid = radiusEntry.getUUID("uuid")
                    val radius = radiusEntry.getInt("radius")
                    data.playerRadii[uuid] = radius
                } catch (e: Throwable) {
                    // Skip corrupted entry
                }
            }
            
            // getInt returns 0 when the key is missing, as in a tag that never held it.
            data.nextIndex = tag.getInt("nextIndex")
            
            return data
        }
        
        fun getOrCreate(server: MinecraftServer): PocketDimensionSavedData {
            // Loads with load on first access, otherwise creates an empty instance, and caches it
            // under DATA_NAME.
            return server.overworld().dataStorage.computeIfAbsent(
                PocketDimensionSavedData::load,
                ::PocketDimensionSavedData,
                DATA_NAME
            )
        }
    }
}
