// Stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// A 16x16 column view onto the level's own storage.
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // A new filtered map is built on each call, so edits to it are lost; the game returns the
        // chunk's own live map.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        level.blockEntities().forEach((p, be) -> {
            if (p.getX() >> 4 == pos.x && p.getZ() >> 4 == pos.z) out.put(p, be);
        });
        return out;
    }
}
