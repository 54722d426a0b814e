package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.gene.behavior.OtherGenes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to negate movement slowdown from webs and similar blocks for genetically altered entities.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

    /**
     * This flag is static, so all entities share it and the message prints once per run, not once
     * per entity.
     */
    private static boolean makeStuckLogged = false;

    /**
     * Cancel makeStuckInBlock() for entities with gene-based slowdown immunity.
     * This prevents web slowdown and other "stuck" effects.
     */
    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$makeStuckInBlock(BlockState state, Vec3 motionMultiplier, CallbackInfo ci) {
        // One-time diagnostic log
        if (!makeStuckLogged) {
            System.out.println("[EntityMixin] makeStuckInBlock mixin IS EXECUTING!");
            makeStuckLogged = true;
        }

        // Cancelling at HEAD skips the whole vanilla method for this block contact.
        if (OtherGenes.shouldNegateSlownessFromBlock((Entity) (Object) this, state)) {
            ci.cancel();
        }
    }
}
