// Stand-in for net.minecraft.world.item.crafting.SmeltingRecipe (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// A furnace recipe; its JSON is {"ingredient", "result", "experience", "cookingtime"} as in vanilla.
public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(ResourceLocation id, String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.SMELTING, id, group, ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /**
         * This stub ignores a JSON "category", and the cooking book category that vanilla keeps
         * for smelting recipes is missing here.
         */
        @Override
        public SmeltingRecipe fromJson(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            Ingredient ingredient = Ingredient.fromJson(json.get("ingredient"), false);
            ItemStack result = json.get("result").isJsonObject()
                ? ShapedRecipe.itemStackFromJson(json.getAsJsonObject("result"))
                : ShapedRecipe.itemStackFromJson(itemObject(json.get("result").getAsString()));
            float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
            int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
            return new SmeltingRecipe(id, group, ingredient, result, experience, time);
        }

        /**
         * Vanilla also sends that category on the wire, right after the group, so this stub's
         * packet layout differs.
         */
        @Override
        public SmeltingRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) {
            String group = buffer.readUtf();
            Ingredient ingredient = Ingredient.fromNetwork(buffer);
            ItemStack result = buffer.m_130267_();
            float experience = buffer.readFloat();
            int time = buffer.readVarInt();
            return new SmeltingRecipe(id, group, ingredient, result, experience, time);
        }

        @Override
        public void toNetwork(FriendlyByteBuf buffer, SmeltingRecipe recipe) {
            buffer.writeUtf(recipe.group);
            recipe.ingredient.toNetwork(buffer);
            buffer.m_130055_(recipe.result);
            buffer.writeFloat(recipe.experience);
            buffer.writeVarInt(recipe.cookingTime);
        }

        private static JsonObject itemObject(String id) {
            JsonObject object = new JsonObject();
            object.addProperty("item", id);
            return object;
        }
    }
}
