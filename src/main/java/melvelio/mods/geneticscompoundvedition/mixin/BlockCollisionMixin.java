package melvelio.mods.geneticscompoundvedition.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets players move through blocks when they have no physics active.
 * This mixin bypasses collision detection entirely for such players.
 */
@Mixin(Entity.class)
public abstract class BlockCollisionMixin {

    @Shadow public boolean noPhysics;

    @Shadow public abstract void setPos(double x, double y, double z);

    @Shadow public abstract double getX();

    @Shadow public abstract double getY();

    @Shadow public abstract double getZ();

    /**
     * Completely bypass collision for players without physics.
     * This prevents ALL collision checks, allowing free movement through blocks.
     */
    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$bypassCollisionForIntangible(MoverType type, Vec3 movement, CallbackInfo ci) {
        // Any other entity, or a player without the flag, goes through vanilla move().
        Entity self = (Entity) (Object) this;

        // Only bypass collision for players with no physics
        if (self.f_19794_ && self instanceof Player) {
            // Manually move the player by the intended movement delta
            // This completely skips all block collision detection
            double newX = self.m_20185_() + movement.f_82479_;
            // The movement vector is added unchanged. MoverType is ignored, so every kind of move
            // gets the same straight offset.
            double newY = self.m_20186_() + movement.f_82480_;
            double newZ = self.m_20189_() + movement.f_82481_;

            // The position is set directly and move() is cancelled, so none of the rest of move()
            // runs for these players, not only its collision checks.
            self.m_6034_(newX, newY, newZ);

            // Cancel the original move() method to prevent collision checks
            ci.cancel();
        }
    }
}
