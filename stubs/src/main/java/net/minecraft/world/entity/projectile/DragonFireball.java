// Stand-in for net.minecraft.world.entity.projectile.DragonFireball (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

// A hit deals 6 magic damage and the fireball is gone; the lingering breath cloud is not simulated.
public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    public DragonFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.DRAGON_FIREBALL, shooter, dx, dy, dz, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        hit.getEntity().m_6469_(damageSources().source(DamageTypes.MAGIC, this, owner == null ? this : owner), 6.0f);
        discard();
    }
}
