// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

// Reads a recipe from its JSON or the network and writes it back. The host calls the obfuscated
// names; serializers may override either name.
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", new SmeltingRecipe.Serializer());

    default T fromJson(ResourceLocation id, JsonObject json) {
        return null;
    }

    default T m_6729_(ResourceLocation id, JsonObject json) {
        return fromJson(id, json);
    }

    default T fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) {
        return null;
    }

    default T m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
        return fromNetwork(id, buffer);
    }

    default void toNetwork(FriendlyByteBuf buffer, T recipe) {
    }

    default void m_6178_(FriendlyByteBuf buffer, T recipe) {
        toNetwork(buffer, recipe);
    }

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String id, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id, serializer);
    }
}
