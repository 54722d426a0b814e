// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    @Override
    public String writeToString() {
        // Prints raw float text, where the game formats each number to two decimals with
        // Locale.ROOT.
        return "minecraft:dust " + color.x() + " " + color.y() + " " + color.z() + " " + scale;
    }
}
