/*
 * Mixin accessor that lets code read a Particle's current x, y and z fields and overwrite its xo,
 * yo and zo fields, each through a generated getter or setter bound to the field named in
 * @Accessor.
 */
package melvelio.mods.geneticscompoundvedition.mixin.client;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for a Particle's position and its previous (interpolation) position.
 */
@Mixin(Particle.class)
public interface ParticleAccessor {

    @Accessor("x")
    double getParticleX();

    @Accessor("y")
    double getParticleY();

    @Accessor("z")
    double getParticleZ();

    @Accessor("xo")
    void setParticleXo(double xo);

    @Accessor("yo")
    void setParticleYo(double yo);

    @Accessor("zo")
    void setParticleZo(double zo);
}
