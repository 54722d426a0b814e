/*
 * Defines an incubator recipe that turns a DNA helix carrying one gene, plus a viral agents
 * potion, into a helix carrying another gene. matches tests both slots against fixed ingredients
 * and then compares the helix's gene with the input key. assemble and getResultItem build the
 * output helix from the output key alone. The nested Serializer reads the two gene ids from JSON
 * or from the network buffer. The companion picks this recipe type out of all incubator recipes.
 */
package melvelio.mods.geneticscompoundvedition.recipe.incubator

import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.base.IncubatorRecipeInput
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModPotions
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import melvelio.mods.geneticscompoundvedition.util.toStack

import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.GsonHelper
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeManager
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level
import net.minecraftforge.common.crafting.StrictNBTIngredient

/**
 * The two gene keys are the only data that differs between instances, since every instance gets
 * the same two ingredients. StrictNBTIngredient also compares the potion stack's NBT, so a bottle
 * holding a different potion does not match.
 */
class VirusRecipe(id: ResourceLocation, val inputDnaGene: ResourceKey<Gene>, val outputGene: ResourceKey<Gene>) :
    AbstractIncubatorRecipe(
        id,
        Ingredient.of(ModItems.DNA_HELIX.get()),
        StrictNBTIngredient.of(OtherUtil.getPotionStack(ModPotions.VIRAL_AGENTS))
    ) {

    override fun matches(input: IncubatorRecipeInput, level: Level): Boolean {
        val helixStack = input.topItem
        val potionStack = input.bottomItem
        if (!this.topIngredient.test(helixStack)) return false
        if (!this.bottomIngredient.test(potionStack)) return false
        // The gene comparison runs last, so stacks with the wrong item are rejected by the
        // ingredient tests first.
        return Gene.isGene(DnaHelixItem.getGeneHolder(helixStack), this.inputDnaGene)
    }

    override fun assemble(input: IncubatorRecipeInput, registryAccess: RegistryAccess): ItemStack {
        // The output never depends on the input stacks, so this returns exactly what getResultItem
        // builds, a fresh stack on each call.
        return this.getResultItem(registryAccess)
    }

    override fun getResultItem(registryAccess: RegistryAccess): ItemStack {
        // Falls back to the basic gene, or a plain helix if that is missing too
        val outputGeneHolder = ModGenes.getHolder(outputGene, registryAccess) ?: ModGenes.getBasicHolderOrNull(
            registryAccess
        ) ?: return ModItems.DNA_HELIX.toStack()

        return DnaHelixItem.setGeneHolder(ModItems.DNA_HELIX.toStack(), outputGeneHolder)
    }

    override fun getSerializer(): RecipeSerializer<*> {
        return ModRecipeSerializers.VIRUS.get()
    }

    class Serializer : RecipeSerializer<VirusRecipe> {

        override fun fromJson(recipeId: ResourceLocation, json: JsonObject): VirusRecipe {
            // GsonHelper.getAsString throws if the key is missing or not a string, so such a
            // recipe fails to load.
            val inputId = ResourceLocation(GsonHelper.getAsString(json, "input_gene"))
            val outputId = ResourceLocation(GsonHelper.getAsString(json, "output_gene"))

            // Nothing here checks that the genes exist. An unresolved output key is handled later
            // by the fallback in getResultItem.
            val inputGene = ResourceKey.create(ModGenes.GENE_REGISTRY_KEY, inputId)
            val outputGene = ResourceKey.create(ModGenes.GENE_REGISTRY_KEY, outputId)

            return VirusRecipe(recipeId, inputGene, outputGene)
        }

        override fun fromNetwork(recipeId: ResourceLocation, buffer: FriendlyByteBuf): VirusRecipe {
            val inputId = buffer.readResourceLocation()
            val outputId = buffer.readResourceLocation()
            val inputGene = ResourceKey.create(ModGenes.GENE_REGISTRY_KEY, inputId)
            val outputGene = ResourceKey.create(ModGenes.GENE_REGISTRY_KEY, outputId)

            return VirusRecipe(recipeId, inputGene, outputGene)
        }

        override fun toNetwork(buffer: FriendlyByteBuf, recipe: VirusRecipe) {
            // The input id is written before the output id, which is the same order fromNetwork
            // reads them in.
            buffer.writeResourceLocation(recipe.inputDnaGene.location())
            buffer.writeResourceLocation(recipe.outputGene.location())
        }
    }

    companion object {
        fun getVirusRecipes(recipeManager: RecipeManager): List<VirusRecipe> {
            // filterIsInstance drops the other incubator recipe types, so the list holds only
            // virus recipes.
            return AbstractIncubatorRecipe.getIncubatorRecipes(recipeManager).filterIsInstance<VirusRecipe>()
        }
    }
}
