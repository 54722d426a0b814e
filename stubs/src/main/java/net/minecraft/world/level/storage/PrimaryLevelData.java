// Stand-in for net.minecraft.world.level.storage.PrimaryLevelData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.storage;

// The weather of a level.
public class PrimaryLevelData implements ServerLevelData {
    private boolean raining;
    private boolean thundering;

    @Override
    public boolean isRaining() { return raining; }

    @Override
    public boolean isThundering() { return thundering; }

    @Override
    public void m_5565_(boolean raining) { this.raining = raining; }

    @Override
    public void m_5557_(boolean thundering) { this.thundering = thundering; }
}
