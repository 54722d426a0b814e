// Stand-in for net.minecraft.server.level.ServerChunkCache (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

// Every chunk counts as loaded: a chunk is a view over the level's blocks.
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }

    public ServerLevel getLevel() {
        return level;
    }
}
