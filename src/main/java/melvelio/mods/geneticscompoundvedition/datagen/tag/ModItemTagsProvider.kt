/*
 * Holds one item tag key, built with OtherUtil.modResource from the path "syringes", that item
 * stacks can be tested against.
 */
package melvelio.mods.geneticscompoundvedition.datagen.tag

import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.registries.Registries
import net.minecraft.tags.TagKey
import net.minecraft.world.item.Item

object ModItemTagsProvider {
    // Filled by data/geneticscompoundvedition/tags/items/syringes.json
    val SYRINGES: TagKey<Item> = TagKey.create(Registries.ITEM, OtherUtil.modResource("syringes"))
}
