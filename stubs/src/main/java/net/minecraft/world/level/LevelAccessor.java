// Stand-in for net.minecraft.world.level.LevelAccessor (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
