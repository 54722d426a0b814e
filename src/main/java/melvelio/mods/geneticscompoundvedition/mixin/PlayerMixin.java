package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.gene.behavior.OtherGenes;

import net.minecraft.commands.CommandSource;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to negate movement slowdown from blocks for players with these genes.
 */
@Mixin(Player.class)
abstract public class PlayerMixin extends LivingEntity implements Nameable, CommandSource {

    /**
     * This constructor exists only so the class compiles as a LivingEntity subclass. Mixin does
     * not add it to Player.
     */
    protected PlayerMixin(EntityType<? extends LivingEntity> entityType, Level world) {
        super(entityType, world);
    }

    /**
     * Cancel makeStuckInBlock() for players with gene-based slowdown immunity.
     * This prevents web slowdown and other "stuck" effects.
     */
    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$makeStuckInBlock(BlockState state, Vec3 motionMultiplier, CallbackInfo ci) {
        // Player has its own makeStuckInBlock, so it needs its own injection. The gene check is
        // the same one EntityMixin uses.
        if (OtherGenes.shouldNegateSlownessFromBlock(this, state)) {
            ci.cancel();
        }
    }
}
