/*
 * Accepts a grid holding exactly one anti-plasmid that has a gene, and nothing else, and returns a
 * new ANTI_PLASMID stack on which no gene is set. `matches` does the whole check. `assemble`
 * ignores the grid and trusts that check, so it must only run after `matches` has passed.
 */
package melvelio.mods.geneticscompoundvedition.recipe.crafting

import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers
import melvelio.mods.geneticscompoundvedition.util.ModExtensions.isNotEmpty
import melvelio.mods.geneticscompoundvedition.util.toStack

import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.CraftingContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CustomRecipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

class UnsetAntiPlasmidRecipe(
    id:ResourceLocation,
    craftingCategory: CraftingBookCategory = CraftingBookCategory.MISC
) : CustomRecipe(
    id,
    craftingCategory
) {
    /*
    VANILLA OVERRIDES
    */
    override fun matches(input:CraftingContainer, level:Level): Boolean {
        var antiPlasmidStack: ItemStack? = null
        for (i in 0 until input.m_6643_()) {
            val curIngredient = input.m_8020_(i)
            // An anti-plasmid without a gene fails this test and falls to the `isNotEmpty` branch,
            // so it rejects the grid like any other item.
            if (curIngredient.m_41720_() == ModItems.ANTI_PLASMID.get() && PlasmidItem.hasGene(curIngredient)) {
                if (antiPlasmidStack != null) return false
                antiPlasmidStack = curIngredient
            } else if (curIngredient.isNotEmpty) {
                return false
            }
        }
        // A grid with nothing in it leaves the stack null and does not match.
        return antiPlasmidStack != null
    }
    override fun assemble(input:CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        // The input gene is never read, so the output does not depend on which gene the input
        // held.
        return ModItems.ANTI_PLASMID.toStack()
    }
    override fun m_5818_(input: CraftingContainer, level: Level): Boolean {
        return matches(input, level)
    }
    override fun m_5874_(input: CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        return assemble(input, registryAccess)
    }
    override fun m_8004_(width:Int, height:Int): Boolean {
        // One item is enough, so any grid of at least one slot qualifies.
        return width * height >= 1
    }
    override fun m_7707_(): RecipeSerializer<*> {
        return ModRecipeSerializers.UNSET_ANTI_PLASMID.get()
    }
}
