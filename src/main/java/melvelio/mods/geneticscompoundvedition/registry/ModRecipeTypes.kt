/*
 * Declares the single recipe type by which incubator recipes are looked up.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.world.item.crafting.RecipeType
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModRecipeTypes {
    val RECIPE_TYPES_REGISTRY: DeferredRegister<RecipeType<*>> = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "geneticscompoundvedition")

    // Every incubator recipe (basic, dupe cell, set potion entity, virus) has this type
    val INCUBATOR: RegistryObject<RecipeType<AbstractIncubatorRecipe>> = RECIPE_TYPES_REGISTRY.register("incubator") {
        // RecipeType.simple uses this id as its string form, which matches the registry name
        // incubator in the same namespace: geneticscompoundvedition:incubator.
        RecipeType.simple(OtherUtil.modResource("incubator"))
    }
}
