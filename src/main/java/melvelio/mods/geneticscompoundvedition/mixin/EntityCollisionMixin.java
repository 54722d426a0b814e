package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents intangible entities from colliding with blocks and other entities.
 */
@Mixin(Entity.class)
public class EntityCollisionMixin {

    /**
     * Skip ALL collision calculations for intangible entities.
     */
    @Inject(method = "collide",
            at = @At("HEAD"),
            cancellable = true)
    private void geneticscompoundvedition$bypassCollisionForIntangible(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;

        // Returning the input vector would apply the full requested movement against blocks and
        // entities alike, but never does: move skips collide while noPhysics is set. So vanilla collide
        // runs and BlockStateCollisionMixin empties every block shape but the floor: an intangible
        // player walks through walls and still lands on the ground.
        if (IntangibilityHelper.isIntangible(self) && self.f_19794_) {
            // Return unmodified movement (no collision detection at all)
            cir.setReturnValue(movement);
        }
    }
}
