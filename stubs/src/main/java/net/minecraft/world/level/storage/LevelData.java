// Stand-in for net.minecraft.world.level.storage.LevelData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isRaining();

    boolean isThundering();
}
