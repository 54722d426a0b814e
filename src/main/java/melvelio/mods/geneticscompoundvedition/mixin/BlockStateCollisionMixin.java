package melvelio.mods.geneticscompoundvedition.mixin;

import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents intangible entities from colliding with blocks by returning empty collision shapes.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public class BlockStateCollisionMixin {

    /**
     * Returns empty collision shape for intangible entities.
     * The block directly below the feet keeps its collision while the entity is on ground or falling
     * and not sneaking, so it can still stand on the ground.
     */
    @Inject(
        method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void geneticscompoundvedition$noCollisionForIntangible(BlockGetter level, BlockPos pos, CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        // Contexts that are not entity contexts keep the vanilla shape.
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();

            // Check if this entity is using intangibility abilities
            if (IntangibilityHelper.isIntangible(entity)) {
                // Check if this is the block directly below the entity's feet (ground detection)
                double entityFeetY = entity.m_20186_();
                int blockY = pos.m_123342_();
                // Only the Y layer is compared. Feet at y 64.3 give floor 64 minus 1, so layer 63.
                // Every block in that layer keeps its shape, whatever its X and Z. Below zero, y
                // -0.5 gives layer -2.
                boolean isGroundBlock = blockY == (int) Math.floor(entityFeetY) - 1;

                // Check if the entity is falling
                double velocityY = entity.m_20184_().f_82480_;
                // The comparison is strict, so a vertical speed of exactly -0.08 does not count as
                // moving down.
                boolean isMovingDown = velocityY < -0.08;  // Falling or moving down with significant force

                // If on ground or moving down, preserve collision for ground blocks
                boolean shouldPreserveGroundCollision = (entity.m_20096_() || isMovingDown) && !entity.m_6047_();
                // Blocks in any other layer get an empty shape. So does the ground layer when the
                // preserve condition fails.
                if (shouldPreserveGroundCollision && isGroundBlock) {
                    // Keep collision for ground detection
                    return;
                }

                // Otherwise empty all collision
                cir.setReturnValue(Shapes.m_83040_());
            }
        }
    }
}
