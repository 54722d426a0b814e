package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.attachment.GenesData;
import melvelio.mods.geneticscompoundvedition.registry.ModGenes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to modify eating speed for entities with FAST_EATER gene.
 * Injects at the return of getUseItemRemainingTicks to change the duration it returns.
 */
@Mixin(LivingEntity.class)
public class FastEaterMixin {

    /**
     * Modify getUseItemRemainingTicks to return half duration for FAST_EATER.
     */
    @Inject(method = "getUseItemRemainingTicks",
            at = @At(value = "RETURN"),
            cancellable = true)
    private void geneticscompoundvedition$fastEater(CallbackInfoReturnable<Integer> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // Only modify if using an item and has gene
        if (!entity.m_6117_() || !GenesData.Companion.hasGene(entity, ModGenes.FAST_EATER)) {
            return;
        }

        // Check if the item is edible
        ItemStack useItem = entity.m_21211_();
        boolean isFoodOrDrink = useItem.m_41720_().m_41472_();

        // Items that fail this check keep the vanilla count even with the gene.
        if (!isFoodOrDrink) {
            return;
        }

        // Half the duration, once per use: the host writes the returned count back every tick,
        // so only the first read of a use (the full duration) is halved.
        int originalTicks = cir.getReturnValue();
        if (originalTicks == useItem.m_41779_()) cir.setReturnValue(originalTicks / 2);
    }
}
