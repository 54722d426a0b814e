package melvelio.mods.geneticscompoundvedition.mixin;

import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor for FoodData internals
 * Allows us to manipulate saturation and exhaustion levels directly
 */
@Mixin(FoodData.class)
public interface FoodDataAccessor {

    /**
     * The getter and setter pairs share field names. Mixin adds all four methods to FoodData,
     * which callers reach by casting to this interface.
     */
    @Accessor("saturationLevel")
    float getSaturationLevel();

    @Accessor("saturationLevel")
    void setSaturationLevel(float saturationLevel);

    @Accessor("exhaustionLevel")
    float getExhaustionLevel();

    @Accessor("exhaustionLevel")
    void setExhaustionLevel(float exhaustionLevel);
}
