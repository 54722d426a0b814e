/*
 * Defines an incubator recipe that duplicates a cell. The top slot takes a CELL, or a GMO_CELL
 * when `isGmoCell` is set, and the bottom slot takes the substrate potion, matched by
 * `StrictNBTIngredient`. The output keeps the input's entity type, and for GMO cells also its gene
 * holder. Only the `isGmoCell` flag is serialized, and the constructor rebuilds both ingredients
 * from it, so JSON and the network carry a single boolean.
 */
package melvelio.mods.geneticscompoundvedition.recipe.incubator

import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.GmoCell
import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.base.IncubatorRecipeInput
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModPotions
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers
import melvelio.mods.geneticscompoundvedition.util.OtherUtil.getPotionStack
import melvelio.mods.geneticscompoundvedition.util.toStack

import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.GsonHelper
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level
import net.minecraftforge.common.crafting.StrictNBTIngredient

/**
 * Both ingredients are derived from the flag, so two recipes with the same flag have identical
 * inputs.
 */
class DupeCellRecipe(id:ResourceLocation, val isGmoCell:Boolean = false)
    : AbstractIncubatorRecipe(id,
    Ingredient.m_43929_(if (isGmoCell) ModItems.GMO_CELL.get() else ModItems.CELL.get()),
    StrictNBTIngredient.of(ModPotions.SUBSTRATE.getPotionStack()))
{
    /*
   VANILLA OVERRIDES
   */
    override fun m_5818_(input: IncubatorRecipeInput, level: Level): Boolean {
        val topStack = input.topItem
        val potionStack = input.bottomItem

        if (!topIngredient.test(topStack)) return false
        if (!bottomIngredient.test(potionStack)) return false

        // A cell whose `EntityDnaItem.hasEntity` check fails does not match, even when it passes
        // both ingredient tests.
        return EntityDnaItem.hasEntity(topStack)
    }
    override fun m_5874_(input: IncubatorRecipeInput, registryAccess: RegistryAccess): ItemStack {
        val topStack = input.topItem
        // Returns `f_41583_` when no entity type can be read, as a second guard after `matches`.
        val ingredientEntity = EntityDnaItem.getEntityType(topStack) ?: return ItemStack.f_41583_

        val outputCell: ItemStack

        if (isGmoCell) {
            // `matches` does not check for a gene, so a GMO cell that passes it but has no gene
            // holder still yields `f_41583_` here.
            val ingredientGene = DnaHelixItem.getGeneHolder(topStack) ?: return ItemStack.f_41583_

            outputCell = ModItems.GMO_CELL.toStack()
            GmoCell.setDetails(outputCell, ingredientEntity, ingredientGene)
        } else {
            outputCell = ModItems.CELL.toStack()
            EntityDnaItem.setEntityType(outputCell, ingredientEntity)
        }

        return outputCell
    }
     override fun m_8043_(registryAccess: RegistryAccess): ItemStack {
         // Built without any input, so no entity or gene is set here; used where only the output
         // item matters.
         return when (isGmoCell) {
             true -> ModItems.GMO_CELL.toStack()
             false -> ModItems.CELL.toStack()
         }
     }
    override fun m_7707_(): RecipeSerializer<*> {
        return ModRecipeSerializers.DUPE_CELL.get()
    }

    class Serializer : RecipeSerializer<DupeCellRecipe> {
        override fun m_6729_(recipeId: ResourceLocation, json: JsonObject): DupeCellRecipe {
            // A missing "is_gmo_cell" key falls back to false, giving a plain-cell recipe.
            val isGMOCell = GsonHelper.m_13855_(json, "is_gmo_cell", false)
            return DupeCellRecipe(recipeId, isGMOCell)
        }

        override fun m_8005_(recipeId: ResourceLocation, buffer: FriendlyByteBuf): DupeCellRecipe {
            // The single boolean read here must match the one written in `m_6178_`.
            val isGMOCell = buffer.readBoolean()
            return DupeCellRecipe(recipeId, isGMOCell)
        }

        override fun m_6178_(buffer: FriendlyByteBuf, recipe: DupeCellRecipe) {
            buffer.writeBoolean(recipe.isGmoCell)
        }
    }
}
