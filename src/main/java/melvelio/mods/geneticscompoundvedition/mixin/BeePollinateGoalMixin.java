package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.gene.behavior.MobGenes;

import net.minecraft.world.entity.animal.Bee;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to allow customizable pollination time for Bees.
 *
 * Modifies BeePollinateGoal.hasPollinatedLongEnough() to check against our custom time
 * in addition to the default vanilla requirement.
 */
@Mixin(Bee.BeePollinateGoal.class)
public abstract class BeePollinateGoalMixin {

    @Shadow(remap = false) @Final private Bee f_28062_; // this.bee (obfuscated field name)
    @Shadow(remap = false) private int f_28064_; // this.successfulPollinatingTicks (obfuscated field name)

    /**
     * Modify the return value of hasPollinatedLongEnough() to use custom pollination time.
     */
    @Inject(
        method = "hasPollinatedLongEnough",
        at = @At("RETURN"),
        cancellable = true
    )
    private void modifyPollinationTime(CallbackInfoReturnable<Boolean> cir) {
        // If the default check already passed, keep that result
        if (cir.getReturnValue()) {
            return;
        }

        Bee bee = this.f_28062_;

        // Check if our custom time is met
        int requiredTime = MobGenes.beeRequiredPollinationTime(bee);
        // This is reached only when vanilla said no. So the custom time can shorten the wait but
        // never lengthen it, and a required time at or below the current count passes at once.
        if (this.f_28064_ >= requiredTime) {
            cir.setReturnValue(true);
        }
    }
}
