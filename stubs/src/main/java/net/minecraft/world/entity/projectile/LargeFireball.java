// Stand-in for net.minecraft.world.entity.projectile.LargeFireball (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

// A hit deals 6 and the fireball is gone; the explosion is not simulated.
public class LargeFireball extends AbstractHurtingProjectile {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.FIREBALL, owner, dx, dy, dz, level);
        this.explosionPower = explosionPower;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        hit.getEntity().m_6469_(damageSources().fireball(this, owner == null ? this : owner), 6.0f);
        discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Minecraft writes and reads ExplosionPower as a byte tag, while this stub uses an int tag
        // for both.
        tag.putInt("ExplosionPower", explosionPower);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.contains("ExplosionPower")) explosionPower = tag.getInt("ExplosionPower");
    }
}
