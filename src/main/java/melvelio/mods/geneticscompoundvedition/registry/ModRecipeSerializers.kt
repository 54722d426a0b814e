/*
 * Registers the serializers that turn recipe JSON into the incubator recipes and into three
 * special crafting recipes. Each incubator serializer is its recipe class's own Serializer, while
 * the crafting ones are built from a constructor that takes only the recipe id and the book
 * category.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.recipe.crafting.SerumSyringeRecipe
import melvelio.mods.geneticscompoundvedition.recipe.crafting.SetAntiPlasmidRecipe
import melvelio.mods.geneticscompoundvedition.recipe.crafting.UnsetAntiPlasmidRecipe
import melvelio.mods.geneticscompoundvedition.recipe.incubator.BasicIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.incubator.DupeCellRecipe
import melvelio.mods.geneticscompoundvedition.recipe.incubator.SetPotionEntityRecipe
import melvelio.mods.geneticscompoundvedition.recipe.incubator.VirusRecipe

import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries

/**
 * The id of each serializer is the "type" its recipe JSON names, e.g.
 * "geneticscompoundvedition:basic_incubator".
 */
object ModRecipeSerializers {
    /**
     * Takes effect under the mod namespace once attached to the mod event bus; a recipe JSON that
     * names a type not registered here fails to load.
     */
    val RECIPE_SERIALIZERS_REGISTRY: DeferredRegister<RecipeSerializer<*>> =
        DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "geneticscompoundvedition")

    // Incubator
    val BASIC_INCUBATOR = RECIPE_SERIALIZERS_REGISTRY.register("basic_incubator") { BasicIncubatorRecipe.Serializer() }
    val DUPE_CELL = RECIPE_SERIALIZERS_REGISTRY.register("dupe_cell") { DupeCellRecipe.Serializer() }
    val SET_POTION_ENTITY = RECIPE_SERIALIZERS_REGISTRY.register("set_potion_entity") { SetPotionEntityRecipe.Serializer() }
    val VIRUS = RECIPE_SERIALIZERS_REGISTRY.register("virus") { VirusRecipe.Serializer() }

    // Special crafting: the JSON holds only the type (and optionally the book category)
    val SET_ANTI_PLASMID = RECIPE_SERIALIZERS_REGISTRY.register("set_anti_plasmid") {
        // SimpleCraftingRecipeSerializer reads the category from the JSON, defaulting to misc when
        // it is absent, and also sends it over the network, so the recipe class must rebuild
        // itself from the id and the category alone.
        SimpleCraftingRecipeSerializer { id, category -> SetAntiPlasmidRecipe(id, category) }
    }
    val UNSET_ANTI_PLASMID = RECIPE_SERIALIZERS_REGISTRY.register("unset_anti_plasmid") {
        SimpleCraftingRecipeSerializer { id, category -> UnsetAntiPlasmidRecipe(id, category) }
    }
    val SERUM_SYRINGE = RECIPE_SERIALIZERS_REGISTRY.register("serum_syringe") {
        SimpleCraftingRecipeSerializer { id, category -> SerumSyringeRecipe(id, category) }
    }
}
