// Stand-in for net.minecraft.world.item.crafting.RecipeManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

// The loaded recipes, by type and id. The launcher fills it (fromJson reads one data-pack recipe).
public class RecipeManager {
    private final Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    public void replaceRecipes(Collection<? extends Recipe<?>> all) {
        recipes.clear();
        byName.clear();
        all.forEach(this::addRecipe);
    }

    public void addRecipe(Recipe<?> recipe) {
        recipes.computeIfAbsent(recipe.getType(), t -> new LinkedHashMap<>()).put(recipe.getId(), recipe);
        byName.put(recipe.getId(), recipe);
    }

    // The serializer named by "type" reads the rest of the JSON.
    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        // A JSON without "type" gives a NullPointerException here, where Minecraft throws a
        // JsonSyntaxException.
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }

    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>> Collection<T> byType(RecipeType<T> type) {
        return (Collection<T>) (Collection<?>) recipes.getOrDefault(type, Map.of()).values();
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        for (T recipe : this.<C, T>byType(type)) {
            if (recipe.m_5818_(container, level)) return Optional.of(recipe);
        }
        return Optional.empty();
    }

    public <C extends Container, T extends Recipe<C>> List<T> getRecipesFor(RecipeType<T> type, C container, Level level) {
        // Minecraft sorts these matches by the result item's description id; this stub keeps the
        // order the recipes were added.
        List<T> matching = new ArrayList<>();
        for (T recipe : this.<C, T>byType(type)) {
            if (recipe.m_5818_(container, level)) matching.add(recipe);
        }
        return matching;
    }

    public <C extends Container, T extends Recipe<C>> List<T> getAllRecipesFor(RecipeType<T> type) {
        return new ArrayList<>(this.<C, T>byType(type));
    }

    public Collection<Recipe<?>> getRecipes() {
        return new ArrayList<>(byName.values());
    }

    public Optional<? extends Recipe<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
