// Stand-in for net.minecraft.world.food.FoodProperties (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import com.mojang.datafixers.util.Pair;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final boolean fastFood;
    private final List<Pair<MobEffectInstance, Float>> effects;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat, boolean fastFood,
                   List<Pair<MobEffectInstance, Float>> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.fastFood = fastFood;
        this.effects = effects;
    }

    public int getNutrition() {
        return nutrition;
    }

    public float getSaturationModifier() {
        return saturationModifier;
    }

    public boolean canAlwaysEat() {
        return canAlwaysEat;
    }

    public boolean isFastFood() {
        return fastFood;
    }

    public List<Pair<MobEffectInstance, Float>> getEffects() {
        return effects;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private boolean fastFood;
        private final List<Pair<MobEffectInstance, Float>> effects = new ArrayList<>();

        public Builder nutrition(int value) {
            nutrition = value;
            return this;
        }

        public Builder saturationMod(float value) {
            saturationModifier = value;
            return this;
        }

        public Builder alwaysEat() {
            canAlwaysEat = true;
            return this;
        }

        public Builder fast() {
            fastFood = true;
            return this;
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(Pair.of(effect, probability));
            return this;
        }

        /**
         * This stub keeps no meat flag, which Minecraft's builder sets with meat() and passes to
         * the properties it builds.
         */
        public FoodProperties build() {
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat, fastFood, List.copyOf(effects));
        }
    }
}
