/*
 * Turns a crafting grid holding exactly one plasmid and one anti-plasmid, and nothing else, into a
 * new anti-plasmid carrying the plasmid's gene. `matches` decides whether the grid qualifies: the
 * plasmid must pass `PlasmidItem.isComplete` and the anti-plasmid must have no gene. `assemble`
 * scans the grid again for the plasmid alone and copies its gene onto a fresh ANTI_PLASMID stack.
 * `m_5818_` and `m_5874_` forward to `matches` and `assemble`, so both entry points apply the same
 * rules.
 */
package melvelio.mods.geneticscompoundvedition.recipe.crafting

import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers
import melvelio.mods.geneticscompoundvedition.util.toStack

import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.CraftingContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CustomRecipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

class SetAntiPlasmidRecipe(
    id: ResourceLocation,
    craftingCategory: CraftingBookCategory = CraftingBookCategory.MISC
) : CustomRecipe(
    id,
    craftingCategory
) {
    /*
    VANILLA OVERRIDES
    */
    override fun matches(input: CraftingContainer, level: Level): Boolean {
        var plasmidStack: ItemStack? = null
        var antiPlasmidStack: ItemStack? = null

        // A second plasmid or anti-plasmid, or any other item, rejects the
        // grid. The whole grid is scanned.
        for (i in 0 until input.m_6643_()) {
            val curIngredient = input.m_8020_(i)

            if (curIngredient.m_41720_() == ModItems.PLASMID.get()) {
                if (plasmidStack != null) return false
                plasmidStack = curIngredient
            }
            if (curIngredient.m_41720_() == ModItems.ANTI_PLASMID.get()) {
                if (antiPlasmidStack != null) return false
                antiPlasmidStack = curIngredient
            }

            if (!curIngredient.m_41619_() && curIngredient.m_41720_() != ModItems.PLASMID.get() && curIngredient.m_41720_() != ModItems.ANTI_PLASMID.get()) return false
        }

        // Both items are required, so an empty grid or a grid holding only one of them fails here.
        if (plasmidStack == null || antiPlasmidStack == null) return false

        // The target anti-plasmid must be blank, and the source plasmid must be complete; an
        // anti-plasmid that already has a gene is never overwritten.
        if (PlasmidItem.hasGene(antiPlasmidStack)) return false
        if (!PlasmidItem.isComplete(plasmidStack)) return false

        return true
    }
    override fun assemble(input: CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        var plasmidStack: ItemStack? = null

        for (i in 0 until input.m_6643_()) {
            val curIngredient = input.m_8020_(i)

            if (curIngredient.m_41720_() == ModItems.PLASMID.get()) {
                // `matches` already rejects a second plasmid, so this returns `f_41583_` only when
                // `assemble` is reached without that check.
                if (plasmidStack != null) return ItemStack.f_41583_
                plasmidStack = curIngredient
            }
        }

        if (plasmidStack == null) return ItemStack.f_41583_
        // A plasmid with no gene yields `f_41583_` instead of an anti-plasmid with nothing set.
        val gene = PlasmidItem.getGene(plasmidStack) ?: return ItemStack.f_41583_

        val newAntiPlasmid = ModItems.ANTI_PLASMID.toStack()
        // Only the gene moves over; the result is a new stack, not the anti-plasmid from the grid.
        PlasmidItem.setGene(newAntiPlasmid, gene)

        return newAntiPlasmid
    }
    override fun m_5818_(input: CraftingContainer, level: Level): Boolean {
        return matches(input, level)
    }
    override fun m_5874_(input: CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        return assemble(input, registryAccess)
    }
    override fun m_8004_(width:Int, height:Int): Boolean {
        // Two items are needed, so a 1x1 grid (1) is refused while 2x1 (2) or 3x3 (9) is accepted.
        return width * height >= 2
    }
    override fun m_7707_(): RecipeSerializer<*> {
        return ModRecipeSerializers.SET_ANTI_PLASMID.get()
    }
}
