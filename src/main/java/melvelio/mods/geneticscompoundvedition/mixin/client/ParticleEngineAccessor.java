package melvelio.mods.geneticscompoundvedition.mixin.client;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for ParticleEngine's particle queues, read by ParticleEngineMixin to freeze particles.
 */
@Mixin(ParticleEngine.class)
public interface ParticleEngineAccessor {

    @Accessor("particles")
    Map<?, Queue<Particle>> getParticles();
}
