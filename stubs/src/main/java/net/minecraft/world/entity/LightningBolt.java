// Stand-in for net.minecraft.world.entity.LightningBolt (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

// On its first tick a bolt that is not visual-only hurts everything within 3 blocks for 5; it is gone after 2 ticks.
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean value) {
        visualOnly = value;
    }

    public void m_20879_(ServerPlayer player) {
        cause = player;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !visualOnly && !level().f_46443_) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0), Entity::isAlive)) {
                e.m_6469_(damageSources().m_269548_(), 5.0f);
                e.m_20254_(8);
            }
        }
        if (--life <= 0) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }
}
