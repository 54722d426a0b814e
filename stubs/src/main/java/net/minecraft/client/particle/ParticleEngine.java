// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

public class ParticleEngine {
    private final Map<ParticleRenderType, Queue<Particle>> particles = new LinkedHashMap<>();

    public void add(Particle particle) {
        // Each queue grows without bound here, while Minecraft evicts beyond 16384 per render
        // type.
        particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>()).add(particle);
    }

    public void tick() {
        for (Queue<Particle> queue : particles.values()) {
            queue.removeIf(p -> {
                p.tick();
                return !p.isAlive();
            });
        }
    }
}
