package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.attachment.GenesData;
import melvelio.mods.geneticscompoundvedition.registry.ModGenes;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TargetGoal.class)
public abstract class TargetGoalMixin {

    /**
     * Exposes TargetGoal's mob field so the hook can check the goal's owner for the gene.
     */
    @Accessor("mob")
    protected abstract Mob getMob();

    /**
     * Placid: Prevents mobs from continuing to target the player/other entities.
     * By blocking canContinueToUse() at the base TargetGoal, we stop ALL
     * targeting goals (NearestAttackableTargetGoal, HurtByTargetGoal, etc.)
     * because they all inherit from TargetGoal and rely on canContinueToUse()
     * to maintain their target.
     *
     * Returning false means the goal will be stopped.
     */
    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$placidPreventsTargeting(CallbackInfoReturnable<Boolean> cir) {
        Mob mob = getMob();
        // Mobs without PLACID fall through to the normal canContinueToUse result. For PLACID mobs
        // the goal stops on its next check, even while the target is still valid.
        if (GenesData.Companion.hasGene(mob, ModGenes.PLACID)) {
            cir.setReturnValue(false);
        }
    }
}
