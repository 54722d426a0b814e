/*
 * Holds one potion tag key, made with OtherUtil.modResource from the path "can_have_entity", so
 * code can check whether a potion belongs to that tag.
 */
package melvelio.mods.geneticscompoundvedition.datagen.tag

import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.registries.Registries
import net.minecraft.tags.TagKey
import net.minecraft.world.item.alchemy.Potion

object ModPotionTagsProvider {
    // Filled by data/geneticscompoundvedition/tags/potion/can_have_entity.json
    val CAN_HAVE_ENTITY: TagKey<Potion> = TagKey.create(Registries.POTION, OtherUtil.modResource("can_have_entity"))
}
