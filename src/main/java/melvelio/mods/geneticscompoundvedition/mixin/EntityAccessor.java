/*
 * Gives write access to Entity's private stuckSpeedMultiplier field through a setter that Mixin
 * generates; callers reach it by casting an Entity to this interface.
 */
package melvelio.mods.geneticscompoundvedition.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for Entity to modify stuckSpeedMultiplier.
 */
@Mixin(Entity.class)
public interface EntityAccessor {
    /**
     * Assigns the given vector to the field as is.
     */
    @Accessor("stuckSpeedMultiplier")
    void geneticscompoundvedition$setStuckSpeedMultiplier(Vec3 multiplier);
}
