// Stand-in for Forge's AbstractIngredient (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonElement;
import java.util.stream.Stream;
import net.minecraft.world.item.crafting.Ingredient;

// Base of ingredients that decide by their own test() and travel through their own serializer.
public abstract class AbstractIngredient extends Ingredient {
    protected AbstractIngredient() {
        super(Stream.empty());
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public abstract boolean isSimple();

    public abstract IIngredientSerializer<? extends Ingredient> getSerializer();

    public abstract JsonElement toJson();
}
