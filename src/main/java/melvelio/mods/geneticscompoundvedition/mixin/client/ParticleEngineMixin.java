package melvelio.mods.geneticscompoundvedition.mixin.client;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Queue;

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData;
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ParticleEngine.class, priority = 1100)
public abstract class ParticleEngineMixin {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This flag is separate from the ones in the other mixins, so each class prints its own banner
     * once per JVM run.
     */
    private static boolean loggedOnce = false;

    /**
     * Prevent particle creation in timestop zone
     */
    @Inject(
            method = "add(Lnet/minecraft/client/particle/Particle;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void geneticscompoundvedition$preventParticleSpawn(Particle particle, CallbackInfo ci) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level or no local player, add is never cancelled.
        if (level == null) return;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Check suppression flag
            try {
                // Any Throwable from the lookup or read is swallowed, so a failed read only skips
                // suppression and the timestop check still runs.
                CompoundVData data = CompoundVData.Companion.getCompoundVData(player);

                // The stored value is compared with System.currentTimeMillis(), so it must be an
                // epoch-millisecond deadline. The comparison is strict, so particles are allowed
                // again at the exact deadline.
                long suppressUntil = data.getPowerData().m_128454_("_temporal_particle_suppress_until");
                if (suppressUntil > System.currentTimeMillis()) {
                    ci.cancel();
                    return;
                }
            } catch (Throwable ignored) {
                // Fall through to the timestop check
            }

            // Range is tested at the player's position, not the particle's, so particles spawned
            // far outside the zone are still dropped while the player is inside.
            boolean inTimestop = TimeStopBridge.isInTimestopRange(
                    level,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_()
            );

            if (inTimestop) {
                // Block new particles while the player is in the timestop zone
                ci.cancel();
            }
        }
    }

    /**
     * Completely freezes ALL particles during timestop by stopping the particle engine tick
     * This prevents gravity, movement, decay, and even particle culling
     */
    @Inject(
            method = "tick",
            at = @At("HEAD"),
            cancellable = true
    )
    private void geneticscompoundvedition$freezeAllParticles(CallbackInfo ci) {
        if (!loggedOnce) {
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            LOGGER.error("[TIMESTOP-MIXIN] ParticleEngineMixin IS EXECUTING!");
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            loggedOnce = true;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            boolean inTimestop = TimeStopBridge.isInTimestopRange(
                    level,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_()
            );

            if (inTimestop) {
                // Throttled logging
                if (System.currentTimeMillis() % 1000 < 50) {
                    // This logs only while currentTimeMillis() % 1000 is 0..49, a 50 ms window
                    // each second. With ticks about 50 ms apart, that is usually once per second,
                    // sometimes zero or twice.
                    LOGGER.info("[PARTICLE-FREEZE] Freezing ALL particles (player in timestop zone)");
                }
                // Lock particle interpolation
                // This prevents particles from continuing to move during timestop
                lockParticleInterpolation((ParticleEngine)(Object)this);

                // Cancel the tick method entirely to prevent particle movement and age increment
                ci.cancel();
            }
        }
    }

    /**
     * Lock particle interpolation during timestop:
     * set interpolation values to current position
     */
    private static void lockParticleInterpolation(ParticleEngine engine) {
        // If either accessor is not applied, nothing is locked, but the tick is still cancelled by
        // the caller.
        if (engine instanceof ParticleEngineAccessor) {
            var engineAccessor = (ParticleEngineAccessor) engine;
            Map<?, Queue<Particle>> particlesMap = engineAccessor.getParticles();

            for (Queue<Particle> queue : particlesMap.values()) {
                for (Particle particle : queue) {
                    // Use ParticleAccessor to reach protected xo/yo/zo fields
                    if (particle instanceof ParticleAccessor) {
                        // Copying the current position into xo/yo/zo makes interpolation give one
                        // point for any partialTick. For example, xo=10 and x=11 would drift
                        // 10..11 within a frame; afterwards both are 11.
                        var particleAccessor = (ParticleAccessor) particle;
                        // Set interpolation values to current position
                        // This tricks the renderer into thinking the particle hasn't moved
                        particleAccessor.setParticleXo(particleAccessor.getParticleX());
                        particleAccessor.setParticleYo(particleAccessor.getParticleY());
                        particleAccessor.setParticleZo(particleAccessor.getParticleZ());
                    }
                }
            }
        }
    }
}
