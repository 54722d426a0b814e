// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

// A crafting recipe by pattern: its width x height ingredients lie in the grid at some offset (or mirrored left to
// right) and every other grid slot is empty. JSON: {"pattern": [rows], "key": {"c": ingredient}, "result": stack}.
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.category = category;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    @Override
    public boolean matches(CraftingContainer grid, Level level) {
        for (int x = 0; x <= grid.getWidth() - width; x++) {
            for (int y = 0; y <= grid.getHeight() - height; y++) {
                if (matches(grid, x, y, true) || matches(grid, x, y, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer grid, int left, int top, boolean mirrored) {
        for (int x = 0; x < grid.getWidth(); x++) {
            for (int y = 0; y < grid.getHeight(); y++) {
                int px = x - left, py = y - top;
                Ingredient expected = px < 0 || py < 0 || px >= width || py >= height ? Ingredient.EMPTY
                    : ingredients.get((mirrored ? width - px - 1 : px) + py * width);
                if (!expected.test(grid.m_8020_(x + y * grid.getWidth()))) return false;
            }
        }
        return true;
    }

    // Forge: the result may carry an "nbt" compound.
    public static ItemStack itemStackFromJson(JsonObject json) {
        return CraftingHelper.getItemStack(json, true);
    }

    public static ItemStack m_151274_(JsonObject json) {
        return itemStackFromJson(json);
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * Vanilla trims blank outer rows and columns of the pattern, rejects key symbols the
         * pattern never uses, reads "group" and fails an empty pattern with a syntax error; this
         * stub does none of these, so an empty pattern fails on the first row lookup instead.
         */
        @Override
        public ShapedRecipe fromJson(ResourceLocation id, JsonObject json) {
            String name = json.has("category") ? json.get("category").getAsString() : "misc";
            JsonArray pattern = json.getAsJsonArray("pattern");
            int height = pattern.size();
            int width = pattern.get(0).getAsString().length();
            NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                if (row.length() != width) throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
                for (int x = 0; x < width; x++) {
                    String symbol = row.substring(x, x + 1);
                    if (symbol.equals(" ")) continue;
                    if (!json.getAsJsonObject("key").has(symbol)) {
                        throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    ingredients.set(x + y * width, Ingredient.fromJson(json.getAsJsonObject("key").get(symbol), false));
                }
            }
            return new ShapedRecipe(id, CraftingBookCategory.byName(name, CraftingBookCategory.MISC), width, height, ingredients,
                itemStackFromJson(json.getAsJsonObject("result")));
        }
    }
}
