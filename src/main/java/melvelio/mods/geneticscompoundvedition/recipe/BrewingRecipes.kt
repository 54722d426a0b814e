package melvelio.mods.geneticscompoundvedition.recipe

import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.registry.ModPotions

import net.minecraft.ChatFormatting
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.PotionItem
import net.minecraft.world.item.alchemy.Potion
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.item.alchemy.Potions
import net.minecraftforge.common.brewing.BrewingRecipeRegistry
import net.minecraftforge.common.brewing.IBrewingRecipe
import net.minecraftforge.event.entity.player.ItemTooltipEvent

/**
 * The brewing stand recipes of the genetics potions:
 * Awkward + Bone Meal -> Substrate, Substrate + Sugar -> Cell Growth,
 * Cell Growth + Fermented Spider Eye -> Mutation. (Viral Agents is incubated, see the recipes.)
 */
object BrewingRecipes {
    fun register() {
        add(Potions.AWKWARD, Items.BONE_MEAL, ModPotions.SUBSTRATE.get())
        add(ModPotions.SUBSTRATE.get(), Items.SUGAR, ModPotions.CELL_GROWTH.get())
        add(ModPotions.CELL_GROWTH.get(), Items.FERMENTED_SPIDER_EYE, ModPotions.MUTATION.get())
    }

    /**
     * One step for every kind of bottle (drinkable, splash, lingering). Only the potion changes:
     * the bottle keeps the rest of its NBT, such as the entity type of a Cell Growth potion.
     */
    private fun add(from: Potion, item: Item, to: Potion) {
        BrewingRecipeRegistry.addRecipe(object : IBrewingRecipe {
            override fun isInput(input: ItemStack) = input.item is PotionItem && PotionUtils.getPotion(input) == from

            override fun isIngredient(ingredient: ItemStack) = ingredient.`is`(item)

            override fun getOutput(input: ItemStack, ingredient: ItemStack): ItemStack =
                if (isInput(input) && isIngredient(ingredient)) PotionUtils.setPotion(input.copy(), to) else ItemStack.EMPTY
        })
    }

    // A potion that holds an entity type (set in the incubator from a cell) names it
    fun tooltip(event: ItemTooltipEvent) {
        val stack = event.itemStack
        if (stack.item !is PotionItem) return
        val type = EntityDnaItem.getEntityType(stack) ?: return
        event.toolTip.add(type.description.copy().withStyle(ChatFormatting.GRAY))
    }
}
