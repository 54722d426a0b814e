// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();

    default String writeToString() {
        return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.getKey(getType()));
    }
}
