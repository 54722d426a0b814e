// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A shape is a union of boxes, in block-local coordinates.
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    // The box around all parts, or null for an empty shape.
    public AABB bounds() {
        // Minecraft throws UnsupportedOperationException for an empty shape instead of returning
        // null.
        if (boxes.isEmpty()) return null;
        double x1 = 1e9, y1 = 1e9, z1 = 1e9, x2 = -1e9, y2 = -1e9, z2 = -1e9;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    // The first point where the segment enters this shape placed at pos, with the face it crosses.
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        // Minecraft returns null for a near-zero-length segment, while here such a segment
        // starting inside a box still hits.
        Vec3 d = to.subtract(from);
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        for (AABB local : boxes) {
            AABB b = local.move(pos.getX(), pos.getY(), pos.getZ());
            if (from.x > b.minX && from.x < b.maxX && from.y > b.minY && from.y < b.maxY && from.z > b.minZ && from.z < b.maxZ) {
                // Gives from itself as the hit point, where Minecraft moves the point 0.001 of the
                // segment along the ray.
                return new BlockHitResult(from, nearest(d).m_122424_(), pos, true);
            }
            double tNear = 0.0, tFar = 1.0;
            Direction face = null;
            double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z};
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
            boolean hit = true;
            for (int a = 0; a < 3 && hit; a++) {
                if (Math.abs(v[a]) < 1e-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) hit = false;
                    continue;
                }
                double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
                Direction f = v[a] > 0 ? faces[a][0] : faces[a][1];
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > tNear) { tNear = t1; face = f; }
                if (t2 < tFar) tFar = t2;
                if (tNear > tFar) hit = false;
            }
            if (hit && face != null && tNear < best) {
                best = tNear;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(from.add(d.scale(best)), bestFace, pos, false);
    }

    // The face a ray along d points at most.
    static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ax >= ay && ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
        return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
