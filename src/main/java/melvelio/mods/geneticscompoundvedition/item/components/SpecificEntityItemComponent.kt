/*
 * Stores an entity's UUID and display name on an ItemStack through ItemNbtUtil and reads them
 * back; the data class only pairs the two values, while the companion functions do all reading and
 * writing on the stack.
 */
package melvelio.mods.geneticscompoundvedition.item.components

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil

import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack

data class SpecificEntityItemComponent(
    val uuid: UUID,
    val name: Component? = null
) {
    companion object {
        fun setEntity(stack: ItemStack, entity: LivingEntity) {
            // Passes the values of m_20148_() and m_7755_() to the nullable overload, so both
            // writes share one path.
            setEntity(stack, entity.m_20148_(), entity.m_7755_())
        }

        /**
         * Writes the UUID and the name under separate keys, so a stack can hold one without the
         * other.
         */
        fun setEntity(stack: ItemStack, uuid: UUID?, name: Component?) {
            ItemNbtUtil.setUuid(
                stack,
                ItemNbtUtil.KEY_SPECIFIC_ENTITY_UUID,
                uuid
            )

            ItemNbtUtil.setComponent(
                stack,
                ItemNbtUtil.KEY_SPECIFIC_ENTITY_NAME,
                name
            )
        }

        /**
         * Checks only the UUID key, so a stack that holds a name but no UUID counts as having no
         * entity.
         */
        fun hasEntity(stack: ItemStack): Boolean {
            return getEntityUuid(stack) != null
        }

        fun getEntityUuid(stack: ItemStack): UUID? {
            return ItemNbtUtil.getUuid(stack, ItemNbtUtil.KEY_SPECIFIC_ENTITY_UUID)
        }

        fun getEntityName(stack: ItemStack): Component? {
            return ItemNbtUtil.getComponent(
                stack,
                ItemNbtUtil.KEY_SPECIFIC_ENTITY_NAME
            )
        }
    }
}
