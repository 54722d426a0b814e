// Stand-in for net.minecraft.world.entity.monster.Creeper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// The fuse counts up and down with the swell direction; the explosion itself is not simulated.
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int oldSwell;
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void m_32283_(int dir) {
        swellDir = dir;
    }

    public float m_32320_(float partialTick) {
        return (oldSwell + (swell - oldSwell) * partialTick) / (MAX_SWELL - 2);
    }

    @Override
    public void m_8119_() {
        oldSwell = swell;
        swell = Math.max(0, Math.min(MAX_SWELL, swell + swellDir));
        super.m_8119_();
    }
}
