// Stand-in for net.minecraft.client.particle.ParticleRenderType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.particle;

/**
 * Minecraft declares this as an interface with more types.
 */
public final class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");
    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
