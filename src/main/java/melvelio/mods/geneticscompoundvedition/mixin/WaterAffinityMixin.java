/*
 * Doubles the movement input that LivingEntity.travel receives, before the method body runs, but
 * only for entities that carry the water-affinity gene and pass the in-water check. Every other
 * entity gets its vector back unchanged.
 */
package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.attachment.GenesData;
import melvelio.mods.geneticscompoundvedition.registry.ModGenes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public class WaterAffinityMixin {

    // Increase speed while in water
    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 geneticscompoundvedition$waterAffinityModifyTravel(Vec3 travelVector) {
        // The cast through Object is needed because the mixin class is not typed as LivingEntity
        // at compile time.
        LivingEntity entity = (LivingEntity) (Object) this;

        // The gene check runs first, so entities without it skip the water test.
        if (!GenesData.Companion.hasGene(entity, ModGenes.WATER_AFFINITY)) {
            return travelVector;
        }

        // Check if in water
        if (!entity.m_20069_()) {
            return travelVector;
        }

        // Increase swimming speed
        return travelVector.m_82542_(2.0, 2.0, 2.0);
    }
}
