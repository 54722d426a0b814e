// Stand-in for net.minecraft.world.entity.projectile.AbstractHurtingProjectile (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Starts at the shooter and keeps accelerating by 0.1 per tick along its launch direction, with air drag.
public abstract class AbstractHurtingProjectile extends Projectile {
    private Vec3 power = Vec3.ZERO;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, level);
        moveTo(shooter.getX(), shooter.getY(), shooter.getZ(), shooter.getYRot(), shooter.getXRot());
        setOwner(shooter);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0.0) power = new Vec3(dx / len * 0.1, dy / len * 0.1, dz / len * 0.1);
    }

    @Override
    protected Vec3 nextMotion(Vec3 motion) {
        return motion.add(power).scale(0.95);
    }
}
