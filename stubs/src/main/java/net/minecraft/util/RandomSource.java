// Stand-in for net.minecraft.util.RandomSource (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean m_188499_() { return r.nextBoolean(); }
        };
    }

    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    boolean m_188499_();

    default int m_188503_(int bound) { return nextInt(bound); }
    default float m_188501_() { return nextFloat(); }
    default double m_188500_() { return nextDouble(); }

    // Uniform in [min, max): the callers pass symmetric ranges such as (-2, 3) and (-6, 7).
    default int m_216339_(int min, int max) { return min + nextInt(max - min); }
}
