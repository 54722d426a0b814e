package melvelio.mods.geneticscompoundvedition.util

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.Potion
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraftforge.registries.RegistryObject

object OtherUtil {
    /**
     * An id in the mod's namespace, e.g. "flight" becomes geneticscompoundvedition:flight.
     */
    fun modResource(path: String): ResourceLocation = ResourceLocation("geneticscompoundvedition", path)

    /**
     * A drinkable potion bottle holding the given potion.
     */
    fun getPotionStack(potion: RegistryObject<Potion>): ItemStack = PotionUtils.setPotion(ItemStack(Items.POTION), potion.get())

    // The extension form has the same JVM signature as the plain one, hence its own JVM name.
    @JvmName("potionStackOf")
    fun RegistryObject<Potion>.getPotionStack(): ItemStack = getPotionStack(this)
}
