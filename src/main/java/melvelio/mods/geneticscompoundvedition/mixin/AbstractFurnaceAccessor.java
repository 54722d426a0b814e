/*
 * Gives other code write access to a furnace block entity's private litTime and litDuration
 * fields; Mixin generates both setters when the block entity is cast to this interface.
 */
package melvelio.mods.geneticscompoundvedition.mixin;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractFurnaceBlockEntity.class)
public interface AbstractFurnaceAccessor {
    @Accessor("litTime")
    void setLitTime(int litTime);

    @Accessor("litDuration")
    void setLitDuration(int litDuration);
}
