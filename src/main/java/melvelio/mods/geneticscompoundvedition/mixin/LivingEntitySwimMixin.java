package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.compoundv.util.SwimStateHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents entities that should sink from entering swimming state.
 */
@Mixin(Entity.class)
public abstract class LivingEntitySwimMixin {

    /**
     * Prevent swimming state entirely for entities that should sink.
     * Mobs/players will not enter the swimming pose when submerged.
     */
    @Inject(method = "setSwimming", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$preventSwimming(boolean swimming, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;

        // If trying to set swimming to TRUE and entity should sink, cancel it
        if (swimming && self instanceof LivingEntity living) {
            // Calls with false always pass, so an entity can always stop swimming. Non-living
            // entities are never affected.
            if (SwimStateHelper.INSTANCE.shouldSink(living)) {
                // Don't allow swimming state
                ci.cancel();
            }
        }
    }
}
