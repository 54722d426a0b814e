// Stand-in for Forge's RegisterRecipeBookCategoriesEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.RecipeBookCategories;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterRecipeBookCategoriesEvent extends Event {
    private final Map<RecipeType<?>, Function<Recipe<?>, RecipeBookCategories>> finders = new LinkedHashMap<>();

    public void registerRecipeCategoryFinder(RecipeType<?> type, Function<Recipe<?>, RecipeBookCategories> lookup) {
        finders.put(type, lookup);
    }

    public Map<RecipeType<?>, Function<Recipe<?>, RecipeBookCategories>> getFinders() {
        return Collections.unmodifiableMap(finders);
    }
}
