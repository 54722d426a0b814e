/*
 * Keeps a map from packed block positions to block states and stores it in the overworld's
 * saved-data storage under a fixed id. get returns one shared instance per server. That instance
 * is built by load from saved NBT, or is empty when nothing is saved, and save writes it back.
 * Only the block id is written, so each state reloads as its block's default state.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.dimension

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.saveddata.SavedData

/**
 * Persistent storage for the Negative World dimension.
 * 
 * Keeps a map of block positions to block states, saved with the overworld's data storage.
 */
class NegativeWorldData : SavedData() {
    
    // Key: BlockPos as Long, Value: BlockState stored at that position
    val blocks = mutableMapOf<Long, BlockState>()
    
    override fun save(compound: CompoundTag): CompoundTag {
        val blocksList = ListTag()
        for ((posLong, state) in blocks) {
            // Get block resource location safely
            val blockKey = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(state.block)
            // A block with no registry key is left out of the saved list.
            if (blockKey != null) {
                val compoundBlock = CompoundTag().apply {
                    putLong("pos", posLong)
                    putString("block", blockKey.toString())
                }
                blocksList.add(compoundBlock)
            }
        }
        compound.put("blocks", blocksList)
        return compound
    }
    
    companion object {
        private const val ID = "dimensional_shift_negative_world"
        
        fun get(server: MinecraftServer): NegativeWorldData {
            // computeIfAbsent reads the file with load on first use and caches the instance;
            // changes to blocks are written only after setDirty marks it dirty.
            return server.overworld().dataStorage.computeIfAbsent(
                ::load, ::NegativeWorldData, ID
            )
        }
        
        private fun load(tag: CompoundTag): NegativeWorldData {
            val data = NegativeWorldData()
            val blocksList = tag.getList("blocks", 10) // 10 = CompoundTag
            
            for (i in 0 until blocksList.size) {
                val compoundBlock = blocksList.getCompound(i)
                val posLong = compoundBlock.getLong("pos")
                // A malformed id gives null and the entry is dropped; a repeated pos keeps the
                // last entry read.
                val blockId = ResourceLocation.tryParse(compoundBlock.getString("block"))
                
                if (blockId != null) {
                    // Unknown block ids fall back to air
                    val block = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(blockId) ?: Blocks.AIR
                    data.blocks[posLong] = block.defaultBlockState()
                }
            }
            
            return data
        }
    }
}
