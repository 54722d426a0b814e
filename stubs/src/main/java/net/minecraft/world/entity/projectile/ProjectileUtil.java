// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    // The entity in the box (other than the shooter) whose bounding box the segment from-to enters first, within
    // maxDistanceSqr of from; one whose box already holds from wins at distance 0.
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            AABB bb = e.getBoundingBox();
            Optional<Vec3> clip = bb.clip(from, to);
            boolean inside = from.x >= bb.minX && from.x <= bb.maxX && from.y >= bb.minY && from.y <= bb.maxY
                && from.z >= bb.minZ && from.z <= bb.maxZ;
            if (inside) {
                if (best >= 0.0) {
                    found = e;
                    foundAt = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    found = e;
                    foundAt = clip.get();
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }

    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        return getEntityHitResult(shooter, from, to, box, filter, maxDistanceSqr);
    }
}
