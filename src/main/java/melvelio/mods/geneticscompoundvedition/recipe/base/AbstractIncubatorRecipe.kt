package melvelio.mods.geneticscompoundvedition.recipe.base

import melvelio.mods.geneticscompoundvedition.registry.ModRecipeTypes

import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeManager
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.level.Level

/**
 * An incubator recipe: an ingredient in the top slot and one in the bottom slot. Each subclass
 * decides its match and result; all share the INCUBATOR recipe type.
 */
abstract class AbstractIncubatorRecipe(id: ResourceLocation, val topIngredient: Ingredient, val bottomIngredient: Ingredient) :
    Recipe<IncubatorRecipeInput> {
    private val recipeId = id

    override fun getId(): ResourceLocation = recipeId

    override fun getType(): RecipeType<*> = ModRecipeTypes.INCUBATOR.get()

    // Subclasses override either name; these make the readable name reach an m_ override too.
    override fun matches(input: IncubatorRecipeInput, level: Level): Boolean = m_5818_(input, level)

    override fun assemble(input: IncubatorRecipeInput, registryAccess: RegistryAccess): ItemStack = m_5874_(input, registryAccess)

    companion object {
        // Every loaded incubator recipe, whatever its serializer
        fun getIncubatorRecipes(recipeManager: RecipeManager): List<AbstractIncubatorRecipe> =
            recipeManager.getAllRecipesFor(ModRecipeTypes.INCUBATOR.get())
    }
}
