// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
