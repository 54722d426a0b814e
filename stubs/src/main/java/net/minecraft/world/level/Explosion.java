// Stand-in for net.minecraft.world.level.Explosion (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// A plain explosion: blocks whose resistance the blast overcomes within its radius are destroyed,
// and entities within twice the radius are hurt and pushed away, less with distance.
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public void explode() {
        // Blocks here are tested one by one inside a cube, not by rays cast from the centre as in
        // vanilla, so nothing behind a resistant block is shielded.
        if (radius <= 0.0F) return;
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        if (blockInteraction != BlockInteraction.KEEP) {
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                BlockPos pos = center.offset(dx, dy, dz);
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                double dist = Math.sqrt(sq(pos.getX() + 0.5 - x) + sq(pos.getY() + 0.5 - y) + sq(pos.getZ() + 0.5 - z));
                float power = radius * (0.7F + level.random.nextFloat() * 0.6F) - (float) dist * 0.75F;
                float resistance = Math.max(state.getExplosionResistance(), state.getFluidState().isEmpty() ? 0.0F : 100.0F);
                if (state.getDestroySpeed(level, pos) >= 0.0F && power - (resistance + 0.3F) * 0.3F > 0.0F) toBlow.add(pos);
            }
        }
        double reach = radius * 2.0;
        Vec3 center3 = new Vec3(x, y, z);
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        // Damage here ignores how much of the entity the blast can see, which vanilla factors in,
        // and blast protection does not reduce the push.
        for (Entity e : level.getEntities(source, box, e -> true)) {
            Vec3 pos = e.position();
            double dist = pos.distanceTo(center3) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            e.hurt(level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 push = pos.subtract(center3);
            if (push.length() > 1e-4) e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
        }
    }

    /**
     * This stub ignores spawnParticles and plays no sound, where vanilla uses both.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            boolean drop = blockInteraction == BlockInteraction.DESTROY || level.random.nextFloat() < 1.0F / radius;
            if (drop) Block.dropResources(state, level, pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolid()) {
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }

    private static double sq(double v) { return v * v; }

    public List<BlockPos> getToBlow() { return toBlow; }

    public Vec3 getPosition() { return new Vec3(x, y, z); }

    public float getRadius() { return radius; }

    public Entity getDirectSourceEntity() { return source; }

    public BlockInteraction getBlockInteraction() { return blockInteraction; }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
