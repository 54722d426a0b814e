package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.compoundv.util.SwimStateHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Grants Aqua Affinity to hydrokinesis users.
 */
@Mixin(EnchantmentHelper.class)
public abstract class EnchantmentHelperMixin {

    /**
     * Modifies the Aqua Affinity check to return true if the entity has hydrokinesis.
     */
    @Inject(
        method = "hasAquaAffinity",
        at = @At("RETURN"),
        cancellable = true
    )
    private static void geneticscompoundvedition$hydroAquaAffinity(LivingEntity livingEntity, CallbackInfoReturnable<Boolean> cir) {
        // If already true, keep it true
        if (cir.getReturnValue()) {
            // This only ever turns false into true. A vanilla true is never taken away.
            return;
        }

        // If entity has hydrokinesis, grant Aqua Affinity
        if (SwimStateHelper.INSTANCE.hasHydrokinesis(livingEntity)) {
            // The handler is static because hasAquaAffinity is static. Hydrokinesis grants the
            // effect with or without the enchantment.
            cir.setReturnValue(true);
        }
    }
}
