/*
 * Builds an item stack from the item-like entry a registry object resolves to, with a default
 * count of one.
 */
package melvelio.mods.geneticscompoundvedition.util

import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ItemLike
import net.minecraftforge.registries.RegistryObject

fun RegistryObject<out ItemLike>.toStack(count: Int = 1): ItemStack =
    ItemStack(this.get().m_5456_(), count)
