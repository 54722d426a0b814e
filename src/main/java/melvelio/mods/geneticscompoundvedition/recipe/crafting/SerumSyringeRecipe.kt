package melvelio.mods.geneticscompoundvedition.recipe.crafting

import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers

import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.CraftingContainer
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CustomRecipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

/**
 * Fills an empty syringe from a vial: the vial's serum syringe (Compound V, V24, V-One or the
 * remover), keeping the vial's serum data (success chance, forced powers, duration, buffs).
 * The grid must hold exactly one vial and one empty syringe.
 */
class SerumSyringeRecipe(id: ResourceLocation, category: CraftingBookCategory = CraftingBookCategory.MISC) :
    CustomRecipe(id, category) {

    private fun syringeFor(vial: ItemStack): Item? = when (vial.item) {
        ModItems.COMPOUND_VIAL.get() -> ModItems.COMPOUND_V.get()
        ModItems.COMPOUND_V24.get() -> ModItems.V24.get()
        ModItems.COMPOUND_V_ONE.get() -> ModItems.V_ONE.get()
        ModItems.COMPOUND_V_REMOVER_VIAL.get() -> ModItems.COMPOUND_V_REMOVER_SYRINGE.get()
        else -> null
    }

    // The vial, when the grid holds one vial, one empty syringe and nothing else
    private fun findVial(input: CraftingContainer): ItemStack? {
        var vial: ItemStack? = null
        var syringes = 0
        for (i in 0 until input.containerSize) {
            val stack = input.getItem(i)
            when {
                stack.isEmpty -> {}
                vial == null && syringeFor(stack) != null -> vial = stack
                stack.`is`(ModItems.SYRINGE.get()) && !SyringeItem.hasBlood(stack) -> syringes++
                else -> return null
            }
        }
        return if (syringes == 1) vial else null
    }

    override fun matches(input: CraftingContainer, level: Level): Boolean = findVial(input) != null

    override fun assemble(input: CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        val vial = findVial(input) ?: return ItemStack.EMPTY
        return ItemStack(syringeFor(vial)!!).also { CompoundVSerumUtil.copySerumTag(vial, it) }
    }

    override fun canCraftInDimensions(width: Int, height: Int): Boolean = width * height >= 2

    override fun getSerializer(): RecipeSerializer<*> = ModRecipeSerializers.SERUM_SYRINGE.get()
}
