/*
 * Transfers the entity type stored on a cell in the top slot onto a potion in the bottom slot, as
 * a single incubator recipe object. The check method accepts a pair only if four things hold: the
 * cell passes its ingredient, the potion passes the tag ingredient or is the cell growth potion,
 * the cell carries an entity type, and the potion carries no entity type or a different one. The
 * result method then writes the cell's entity type onto the stack produced from the potion.
 */
package melvelio.mods.geneticscompoundvedition.recipe.incubator

import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.datagen.tag.ModPotionTagsProvider
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.base.IncubatorRecipeInput
import melvelio.mods.geneticscompoundvedition.recipe.base.PotionTagIngredient
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModPotions
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeSerializers
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

object SetPotionEntityRecipe : AbstractIncubatorRecipe(
    id = OtherUtil.modResource("incubator/set_potion_entity"),
    topIngredient = Ingredient.m_43929_(ModItems.CELL.get()),
    bottomIngredient = PotionTagIngredient(ModPotionTagsProvider.CAN_HAVE_ENTITY)
) {

    override fun m_5818_(input: IncubatorRecipeInput, level: Level): Boolean {
        val cellStack = input.topItem
        val potionStack = input.bottomItem

        if (!topIngredient.test(cellStack)) return false
        // Either test is enough, so a cell growth potion outside the CAN_HAVE_ENTITY tag still
        // qualifies.
        if (!bottomIngredient.test(potionStack) && !isCellGrowthPotion(potionStack)) return false

        // A cell without an entity type has nothing to transfer.
        val topEntity = EntityDnaItem.getEntityType(cellStack) ?: return false
        // A potion with no entity type yet is always accepted.
        val bottomEntity = EntityDnaItem.getEntityType(potionStack) ?: return true
        // Equal types are rejected because writing the same type would change nothing.
        return topEntity != bottomEntity
    }

    override fun m_5874_(input: IncubatorRecipeInput, registryAccess: RegistryAccess): ItemStack {
        val cellStack = input.topItem
        val potionStack = input.bottomItem

        // This fallback is only reached if the check above was skipped.
        val topEntity = EntityDnaItem.getEntityType(cellStack) ?: return ItemStack.f_41583_
        // setEntityType is applied to the stack from m_41777_, and that stack is the result.
        return potionStack.m_41777_().also { EntityDnaItem.setEntityType(it, topEntity) }
    }

    /**
     * This is a fixed value, because the real output depends on the inputs and comes only from
     * m_5874_.
     */
    override fun m_8043_(registryAccess: RegistryAccess): ItemStack = ItemStack.f_41583_
    override fun m_7707_(): RecipeSerializer<*> = ModRecipeSerializers.SET_POTION_ENTITY.get()

    private fun isCellGrowthPotion(stack: ItemStack): Boolean {
        return PotionUtils.m_43579_(stack) == ModPotions.CELL_GROWTH.get()
    }

    /**
     * Both read paths ignore recipeId, the JSON and the buffer and return the same object, whose
     * id is fixed above. The write method sends nothing, since the object has no per-instance
     * data.
     */
    class Serializer : RecipeSerializer<SetPotionEntityRecipe> {
        override fun m_6729_(
            recipeId: ResourceLocation,
            json: JsonObject,
        ): SetPotionEntityRecipe = SetPotionEntityRecipe

        override fun m_8005_(
            recipeId: ResourceLocation,
            buffer: FriendlyByteBuf,
        ): SetPotionEntityRecipe = SetPotionEntityRecipe

        override fun m_6178_(
            buffer: FriendlyByteBuf,
            recipe: SetPotionEntityRecipe,
        ) {
        }
    }
}
