// Stand-in for net.minecraft.client.RecipeBookCategories (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client;

public enum RecipeBookCategories {
    UNKNOWN
}
