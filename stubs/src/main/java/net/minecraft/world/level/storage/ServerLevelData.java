// Stand-in for net.minecraft.world.level.storage.ServerLevelData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    // setRaining
    void m_5565_(boolean raining);

    // setThundering
    void m_5557_(boolean thundering);
}
