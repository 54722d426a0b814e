package melvelio.mods.geneticscompoundvedition.registry

import com.google.gson.JsonObject

import melvelio.mods.geneticscompoundvedition.recipe.base.PotionTagIngredient

import net.minecraft.core.registries.Registries
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.TagKey
import net.minecraft.util.GsonHelper
import net.minecraftforge.common.crafting.CraftingHelper
import net.minecraftforge.common.crafting.IIngredientSerializer

//Class to register ingredient types and their serializers
object ModIngredientTypes {

    //Id for the potion tag ingredient
    val POTION_TAG_ID = ResourceLocation("geneticscompoundvedition", "potion_tag")

    //Serializer instance to handle parsing and network (de)serialization of potion tag ingredients
    val POTION_TAG_SERIALIZER: IIngredientSerializer<PotionTagIngredient> = object : IIngredientSerializer<PotionTagIngredient> {
        // The JSON needs a string member "potion_tag" of the form "namespace:path". GsonHelper
        // throws if it is missing or not a string.
        override fun parse(json: JsonObject): PotionTagIngredient {
            //Get the resource location for the tag from the json data and create a reference with it and the registry
            val tagId = ResourceLocation(GsonHelper.m_13906_(json, "potion_tag"))
            // Only a key into the potion registry is built, so an unknown tag id still parses
            // here.
            val key = TagKey.m_203882_(Registries.f_256973_, tagId)
            return PotionTagIngredient(key)
        }

        // Reads the single ResourceLocation that write puts on the buffer; the two must stay in
        // the same format.
        override fun parse(buffer: FriendlyByteBuf): PotionTagIngredient {
            //Same as above, but on the network buffer
            val tagId = buffer.m_130281_()
            val key = TagKey.m_203882_(Registries.f_256973_, tagId)
            return PotionTagIngredient(key)
        }

        override fun write(buffer: FriendlyByteBuf, ingredient: PotionTagIngredient) {
            //Write the ingredient's tag id to the buffer to be sent over the network
            buffer.m_130085_(ingredient.potionTag.f_203868_())
        }
    }

    //Make sure we only register the serializer once
    private var registered = false

    /**
     * This must stay below POTION_TAG_SERIALIZER and registered, since initializers run in
     * declaration order. Otherwise register() would pass an unset serializer, or the later
     * registered = false would undo the flag and let an explicit register() call register the id
     * twice.
     */
    init {
        register()
    }

    //Register the potion tag serializer
    fun register() {
        if (registered) return
        registered = true
        CraftingHelper.register(POTION_TAG_ID, POTION_TAG_SERIALIZER)
    }

}
