/*
 * Defines an incubator recipe that matches a top and a bottom item against two Ingredients plus a
 * temperature flag, and yields a fixed output stack. Its Serializer builds recipes from JSON or
 * from a network buffer. The buffer read and write must handle the fields in the same order: top
 * ingredient, bottom ingredient, output, then flag. The companion narrows the incubator recipes
 * known to a RecipeManager down to this type.
 */
package melvelio.mods.geneticscompoundvedition.recipe.incubator

import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.base.IncubatorRecipeInput
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers

import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.GsonHelper
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeManager
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.ShapedRecipe
import net.minecraft.world.level.Level

class BasicIncubatorRecipe(id: ResourceLocation, topIngredient: Ingredient, bottomIngredient: Ingredient, val outputStack: ItemStack, val isLowTemp: Boolean)
    : AbstractIncubatorRecipe(id, topIngredient, bottomIngredient) {
    /*
    VANILLA OVERRIDES
    */
    override fun m_5818_(input: IncubatorRecipeInput, level: Level): Boolean {
        val topItem = input.topItem
        val bottomItem = input.bottomItem

        // The flag must equal the incubator's exactly, so a low-temperature recipe never matches
        // at normal temperature, and the reverse also holds.
        if (isLowTemp != input.isLowTemp) return false
        if (!topIngredient.test(topItem)) return false
        if (!bottomIngredient.test(bottomItem)) return false

        return true
    }
    override fun m_5874_(input: IncubatorRecipeInput, registryAccess: RegistryAccess): ItemStack {
        // The result does not depend on the input items, so crafting and display share one path.
        return this.m_8043_(registryAccess)
    }
    override fun m_8043_(registryAccess: RegistryAccess): ItemStack {
        // Returns the result of `m_41777_` on the stored output, not the field itself.
        return outputStack.m_41777_()
    }
    override fun m_7707_(): RecipeSerializer<*> {
        return ModRecipeSerializers.BASIC_INCUBATOR.get()
    }

    class Serializer : RecipeSerializer<BasicIncubatorRecipe> {
        override fun m_6729_(recipeId: ResourceLocation, json: JsonObject): BasicIncubatorRecipe {
            // The JSON slots are named "top_slot" and "bottom_slot", and the output is under
            // "output".
            val topIngredient = Ingredient.m_43917_(GsonHelper.m_289747_(json, "top_slot"))
            val bottomIngredient = Ingredient.m_43917_(GsonHelper.m_289747_(json, "bottom_slot"))

            val outputStack = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output"))

            // The "is_low_temperature" key is read with no default passed here, unlike the
            // optional flag in DupeCellRecipe.
            val isLowTemp = GsonHelper.m_13912_(json, "is_low_temperature")
            return BasicIncubatorRecipe(recipeId, topIngredient, bottomIngredient, outputStack, isLowTemp)
        }

        /**
         * Must read in exactly the order `m_6178_` writes; swapping any two reads would misparse
         * every later field.
         */
        override fun m_8005_(recipeId: ResourceLocation, buffer: FriendlyByteBuf): BasicIncubatorRecipe {
            val topIngredient = Ingredient.m_43940_(buffer)
            val bottomIngredient = Ingredient.m_43940_(buffer)

            val outputStack = buffer.m_130267_()

            val isLowTemp = buffer.readBoolean()
            return BasicIncubatorRecipe(recipeId, topIngredient, bottomIngredient, outputStack, isLowTemp)
        }

        /**
         * The write order here defines the wire format that `m_8005_` reads back.
         */
        override fun m_6178_(buffer: FriendlyByteBuf, recipe: BasicIncubatorRecipe) {
            recipe.topIngredient.m_43923_(buffer)
            recipe.bottomIngredient.m_43923_(buffer)

            buffer.m_130055_(recipe.outputStack)

            buffer.writeBoolean(recipe.isLowTemp)
        }
    }

    companion object {
        fun getBasicRecipes(recipeManager: RecipeManager): List<BasicIncubatorRecipe> {
            // `getIncubatorRecipes` comes from the base class; `filterIsInstance` drops every
            // incubator recipe that is not a `BasicIncubatorRecipe`.
            val incubatorRecipes = getIncubatorRecipes(recipeManager)
            return incubatorRecipes.filterIsInstance<BasicIncubatorRecipe>()
        }
    }
}
