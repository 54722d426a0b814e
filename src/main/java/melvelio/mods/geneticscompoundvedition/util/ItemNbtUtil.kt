/*
 * Reads and writes typed values in an item stack's tag under fixed string keys. Each getter reads
 * through the tag accessor that may return null and falls back to null, an empty set or a caller
 * default when the tag is absent or the key fails its type check. Each setter writes through the
 * accessor that getOrCreateTag exposes, whose result is used without a null check. Nullable
 * setters and the set setter remove the key instead of storing a null or empty value, so a later
 * read yields the getter's fallback.
 */
package melvelio.mods.geneticscompoundvedition.util

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

object ItemNbtUtil {
    /**
     * Every key shares one prefix; KEY_ENTITY_TYPE_COMPONENT joins it with a colon rather than an
     * underscore, so it names a separate entry from KEY_ENTITY_TYPE.
     */
    const val KEY_ENTITY_TYPE: String = "geneticscompoundvedition_entity_type"
    const val KEY_ENTITY_TYPE_COMPONENT: String = "geneticscompoundvedition:entity_type"
    const val KEY_GENE: String = "geneticscompoundvedition_gene"
    const val KEY_GENE_SET: String = "geneticscompoundvedition_gene_set"
    const val KEY_ANTIGENE_SET: String = "geneticscompoundvedition_antigene_set"
    const val KEY_SAMPLED_GENE_SET: String = "geneticscompoundvedition_sampled_gene_set"
    const val KEY_CONTAMINATED: String = "geneticscompoundvedition_contaminated"
    const val KEY_IS_ACTIVE: String = "geneticscompoundvedition_is_active"
    const val KEY_DRAGON_DAMAGE: String = "geneticscompoundvedition_dragon_damage"
    const val KEY_PLASMID_GENE: String = "geneticscompoundvedition_plasmid_gene"
    const val KEY_PLASMID_POINTS: String = "geneticscompoundvedition_plasmid_points"
    const val KEY_SPECIFIC_ENTITY_UUID: String = "geneticscompoundvedition_specific_entity_uuid"
    const val KEY_SPECIFIC_ENTITY_NAME: String = "geneticscompoundvedition_specific_entity_name"
    const val KEY_INFINITY_ARROW: String = "geneticscompoundvedition_infinity_arrow"
    const val KEY_IS_PLAYER_ORGANIC: String = "geneticscompoundvedition_is_player_organic"

    /**
     * A stack that has no tag, or no entry under this key, reads as false.
     */
    fun isPlayerOrganic(stack: ItemStack): Boolean = getBoolean(stack, KEY_IS_PLAYER_ORGANIC, false)

    fun setPlayerOrganic(stack: ItemStack, value: Boolean) {
        setBoolean(stack, KEY_IS_PLAYER_ORGANIC, value)
    }

    /**
     * The stored text is the toString form written by setResourceLocation and is parsed back with
     * the same ResourceLocation factory.
     */
    fun getResourceLocation(stack: ItemStack, key: String): ResourceLocation? {
        val tag = stack.m_41783_() ?: return null
        // Checking the key against type 8 before reading keeps an entry of another type from being
        // parsed; such an entry reads as null.
        if (!tag.m_128425_(key, 8)) {
            return null
        }
        return ResourceLocation.m_135820_(tag.m_128461_(key))
    }

    fun setResourceLocation(stack: ItemStack, key: String, value: ResourceLocation?) {
        val tag = stack.m_41784_()
        if (value == null) {
            tag.m_128473_(key)
        } else {
            tag.m_128359_(key, value.toString())
        }
    }

    /**
     * Returns an empty set when the tag is missing or the key fails the list check, so callers
     * never get null.
     */
    fun getResourceLocationSet(stack: ItemStack, key: String): Set<ResourceLocation> {
        val tag = stack.m_41783_() ?: return emptySet()
        if (!tag.m_128425_(key, 9)) {
            return emptySet()
        }
        val list = tag.m_128437_(key, 8)
        // Entries for which the parser gives null are dropped, and toSet collapses repeated
        // entries.
        return list.mapNotNull { tagEntry -> ResourceLocation.m_135820_(tagEntry.m_7916_()) }.toSet()
    }

    /**
     * An empty set removes the key rather than storing an empty list, and getResourceLocationSet
     * reads both cases as an empty set.
     */
    fun setResourceLocationSet(stack: ItemStack, key: String, values: Set<ResourceLocation>) {
        val tag = stack.m_41784_()
        if (values.isEmpty()) {
            tag.m_128473_(key)
            return
        }

        val list = ListTag()
        values.forEach { value ->
            list.add(StringTag.m_129297_(value.toString()))
        }
        tag.m_128365_(key, list)
    }

    /**
     * A value stored under the key with a different tag type fails the check, so the default is
     * returned.
     */
    fun getBoolean(stack: ItemStack, key: String, default: Boolean = false): Boolean {
        val tag = stack.m_41783_() ?: return default
        return if (tag.m_128425_(key, 1)) {
            tag.m_128471_(key)
        } else {
            default
        }
    }

    fun setBoolean(stack: ItemStack, key: String, value: Boolean) {
        stack.m_41784_().m_128379_(key, value)
    }

    fun getInt(stack: ItemStack, key: String, default: Int = 0): Int {
        val tag = stack.m_41783_() ?: return default
        return if (tag.m_128425_(key, 3)) {
            tag.m_128451_(key)
        } else {
            default
        }
    }

    fun setInt(stack: ItemStack, key: String, value: Int) {
        stack.m_41784_().m_128405_(key, value)
    }

    fun getFloat(stack: ItemStack, key: String, default: Float = 0f): Float {
        val tag = stack.m_41783_() ?: return default
        return if (tag.m_128425_(key, 5)) {
            tag.m_128457_(key)
        } else {
            default
        }
    }

    fun setFloat(stack: ItemStack, key: String, value: Float) {
        stack.m_41784_().m_128350_(key, value)
    }

    /**
     * The presence check here is the tag's own UUID test rather than a numeric type check.
     */
    fun getUuid(stack: ItemStack, key: String): UUID? {
        val tag = stack.m_41783_() ?: return null
        return if (tag.m_128403_(key)) {
            tag.m_128342_(key)
        } else {
            null
        }
    }

    fun setUuid(stack: ItemStack, key: String, value: UUID?) {
        val tag = stack.m_41784_()
        if (value == null) {
            tag.m_128473_(key)
        } else {
            tag.m_128362_(key, value)
        }
    }

    /**
     * The text is parsed by Component.Serializer, the same serializer that setComponent uses to
     * write it.
     */
    fun getComponent(stack: ItemStack, key: String): Component? {
        val tag = stack.m_41783_() ?: return null
        if (!tag.m_128425_(key, 8)) {
            return null
        }
        return Component.Serializer.m_130701_(tag.m_128461_(key))
    }

    fun setComponent(stack: ItemStack, key: String, value: Component?) {
        val tag = stack.m_41784_()
        if (value == null) {
            tag.m_128473_(key)
        } else {
            tag.m_128359_(key, Component.Serializer.m_130703_(value))
        }
    }

    /**
     * Returns early when the stack has no tag, so clearing keys never goes through the setters'
     * accessor; keys that are absent are passed to the removal call like any other.
     */
    fun clearKeys(stack: ItemStack, vararg keys: String) {
        val tag = stack.m_41783_() ?: return
        keys.forEach(tag::m_128473_)
    }

    /**
     * Gives callers direct access to the same tag object that every setter writes into.
     */
    fun getOrCreateTag(stack: ItemStack): CompoundTag = stack.m_41784_()
}
