// Stand-in for net.minecraft.core.BlockPos (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(double x, double y, double z) {
        return m_274561_(x, y, z);
    }

    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.x, v.y, v.z); }

    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public long m_121878_() { return asLong(); }

    public static BlockPos m_122022_(long l) {
        return new BlockPos((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) { return offset(dx, dy, dz); }

    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos m_121945_(Direction d) { return relative(d); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos m_7494_() { return above(); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos m_6630_(int n) { return above(n); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos m_7495_() { return below(); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos m_122012_() { return relative(Direction.NORTH); }
    public BlockPos m_122019_() { return relative(Direction.SOUTH); }
    public BlockPos m_122024_() { return relative(Direction.WEST); }
    public BlockPos m_122029_() { return relative(Direction.EAST); }

    public BlockPos immutable() { return this; }
    public BlockPos m_7949_() { return immutable(); }

    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return betweenClosed(a, b);
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int sx = Math.abs(a.x - b.x) + 1, sy = Math.abs(a.y - b.y) + 1, sz = Math.abs(a.z - b.z) + 1;
        long total = (long) sx * sy * sz;
        // Each step returns a new immutable BlockPos here, while the game's betweenClosed hands
        // back one reused mutable position that callers must copy with immutable() to keep.
        return () -> new Iterator<>() {
            long i;

            public boolean hasNext() { return i < total; }

            public BlockPos next() {
                if (i >= total) throw new NoSuchElementException();
                long n = i++;
                int dx = (int) (n % sx), dy = (int) (n / sx % sy), dz = (int) (n / sx / sy);
                return new BlockPos(x0 + dx, y0 + dy, z0 + dz);
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

        @Override
        public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
