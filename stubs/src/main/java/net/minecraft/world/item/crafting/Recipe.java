// Stand-in for net.minecraft.world.item.crafting.Recipe (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// The host calls the obfuscated names; they call the readable ones, whose bodies hold the default,
// so a recipe may override either name.
public interface Recipe<C extends Container> {
    ResourceLocation getId();

    RecipeType<?> getType();

    default boolean matches(C container, Level level) {
        return false;
    }

    default boolean m_5818_(C container, Level level) {
        return matches(container, level);
    }

    default ItemStack assemble(C container, RegistryAccess registryAccess) {
        return m_8043_(registryAccess).copy();
    }

    default ItemStack m_5874_(C container, RegistryAccess registryAccess) {
        return assemble(container, registryAccess);
    }

    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    default boolean m_8004_(int width, int height) {
        return canCraftInDimensions(width, height);
    }

    default ItemStack getResultItem(RegistryAccess registryAccess) {
        return ItemStack.EMPTY;
    }

    default ItemStack m_8043_(RegistryAccess registryAccess) {
        return getResultItem(registryAccess);
    }

    default RecipeSerializer<?> getSerializer() {
        return null;
    }

    default RecipeSerializer<?> m_7707_() {
        return getSerializer();
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default boolean isSpecial() {
        return false;
    }
}
