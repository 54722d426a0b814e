// Stand-in for net.minecraft.world.food.FoodData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;
    private int tickTimer;

    public int getFoodLevel() {
        return foodLevel;
    }

    public int m_38702_() {
        return getFoodLevel();
    }

    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    public void m_38705_(int value) {
        setFoodLevel(value);
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float value) {
        saturationLevel = value;
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void setExhaustion(float value) {
        exhaustionLevel = value;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0f, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.getNutrition(), food.getSaturationModifier());
    }

    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0f);
    }

    // Exhaustion drains saturation, then food; a full bar heals, an empty one starves.
    public void tick(Player player) {
        if (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0.0f) saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // Unlike Minecraft, this stub has no faster healing from saturation at a full bar, no
        // naturalRegeneration rule check and no Peaceful exception to food loss.
        if (foodLevel >= 18 && player.getHealth() > 0 && player.getHealth() < player.getMaxHealth()) {
            if (++tickTimer >= 80) {
                player.heal(1.0f);
                addExhaustion(6.0f);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Minecraft lets Hard difficulty starve to death and Normal down to 1 health, but
                // here every difficulty stops above 10.
                if (player.getHealth() > 10.0f) player.m_6469_(player.damageSources().starve(), 1.0f);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
