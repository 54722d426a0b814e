package melvelio.mods.geneticscompoundvedition.recipe.base

import net.minecraft.world.SimpleContainer
import net.minecraft.world.item.ItemStack

/**
 * What an incubator offers its recipes: the ingredient on top, the bottle (or cell) below, and
 * whether the machine runs at low temperature. Slot 0 is the top item, slot 1 the bottom one.
 */
class IncubatorRecipeInput(val topItem: ItemStack, val bottomItem: ItemStack, val isLowTemp: Boolean) :
    SimpleContainer(topItem, bottomItem)
