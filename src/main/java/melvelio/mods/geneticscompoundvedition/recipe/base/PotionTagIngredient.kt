package melvelio.mods.geneticscompoundvedition.recipe.base

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.registry.ModIngredientTypes

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.tags.TagKey
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.item.alchemy.Potion
import net.minecraftforge.common.crafting.AbstractIngredient

/**
 * Accepts any stack whose potion is in the tag, whatever else its NBT holds (an entity type, for
 * instance). JSON: {"type": "geneticscompoundvedition:potion_tag", "potion_tag": "ns:path"}.
 */
class PotionTagIngredient(val potionTag: TagKey<Potion>) : AbstractIngredient() {
    override fun test(stack: ItemStack?): Boolean =
        stack != null && !stack.isEmpty && BuiltInRegistries.POTION.wrapAsHolder(PotionUtils.getPotion(stack)).`is`(potionTag)

    override fun getSerializer() = ModIngredientTypes.POTION_TAG_SERIALIZER

    // The stack's NBT decides a match, so the ingredient is never a plain item list.
    override fun isSimple() = false

    override fun toJson(): JsonElement = JsonObject().apply {
        addProperty("type", ModIngredientTypes.POTION_TAG_ID.toString())
        addProperty("potion_tag", potionTag.location().toString())
    }
}
