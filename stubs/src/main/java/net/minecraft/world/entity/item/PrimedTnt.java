// Stand-in for net.minecraft.world.entity.item.PrimedTnt (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

// The fuse burns down over 80 ticks and the TNT goes away; the explosion is not simulated.
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--fuse <= 0) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putInt("Fuse", fuse);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        fuse = tag.getInt("Fuse");
    }
}
