// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

// Damage is the speed times the base damage (2), rounded up; gravity and air drag apply each tick.
public abstract class AbstractArrow extends Projectile {
    private final double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        int damage = (int) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        hit.getEntity().m_6469_(damageSources().arrow(this, owner == null ? this : owner), damage);
        discard();
    }

    @Override
    protected Vec3 nextMotion(Vec3 motion) {
        return isNoGravity() ? motion.scale(0.99) : motion.scale(0.99).add(0.0, -0.05, 0.0);
    }
}
