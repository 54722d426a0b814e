package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.util.ClientUtil;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for MobSight glowing effect.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {

    /**
     * This constructor exists only so the class compiles against Entity. Mixin does not merge it
     * into LivingEntity.
     */
    public LivingEntityMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Make entities glow on the client when MobSight says they should.
     */
    @Inject(at = @At("RETURN"), method = "isCurrentlyGlowing", cancellable = true)
    private void geneticscompoundvedition$glowFromMobSight(CallbackInfoReturnable<Boolean> cir) {
        // If already glowing, don't override
        if (cir.getReturnValue()) {
            return;
        }

        LivingEntity self = (LivingEntity) (Object) this;

        // Check if this entity should glow
        if (self.m_9236_().f_46443_ && ClientUtil.shouldMobGlow(self)) {
            // This only turns false into true and never hides a glow. The level flag is checked
            // first, so ClientUtil is called only on that side.
            cir.setReturnValue(true);
        }
    }
}
