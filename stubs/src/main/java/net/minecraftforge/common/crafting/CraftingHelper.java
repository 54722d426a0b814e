// Stand-in for Forge's CraftingHelper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public class CraftingHelper {
    private static final Map<ResourceLocation, IIngredientSerializer<?>> INGREDIENTS = new HashMap<>();

    static {
        register(new ResourceLocation("forge", "nbt"), StrictNBTIngredient.SERIALIZER);
    }

    public static <T extends Ingredient> IIngredientSerializer<T> register(ResourceLocation key, IIngredientSerializer<T> serializer) {
        if (INGREDIENTS.containsKey(key)) throw new IllegalStateException("Duplicate recipe ingredient serializer: " + key);
        if (INGREDIENTS.containsValue(serializer)) throw new IllegalStateException("Duplicate recipe ingredient serializer: " + key + " " + serializer);
        INGREDIENTS.put(key, serializer);
        return serializer;
    }

    public static IIngredientSerializer<?> getSerializer(ResourceLocation key) {
        return INGREDIENTS.get(key);
    }

    public static ResourceLocation getID(IIngredientSerializer<?> serializer) {
        for (Map.Entry<ResourceLocation, IIngredientSerializer<?>> e : INGREDIENTS.entrySet()) {
            if (e.getValue() == serializer) return e.getKey();
        }
        return null;
    }

    // An object with a "type" goes to the serializer registered under that id; anything else is a vanilla ingredient.
    public static Ingredient getIngredient(JsonElement json, boolean allowEmpty) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("type")) {
            JsonObject obj = json.getAsJsonObject();
            ResourceLocation type = new ResourceLocation(obj.get("type").getAsString());
            IIngredientSerializer<?> serializer = INGREDIENTS.get(type);
            if (serializer == null) throw new JsonSyntaxException("Unknown ingredient type: " + type);
            return serializer.parse(obj);
        }
        return Ingredient.m_43917_(json);
    }
}
