/*
 * Implements a single-item cell that stores either an entity or a block in the stack's
 * CompoundTag. makeEntityCell and makeBlockCell are the only writers here, and both set a shared
 * content flag and a type string. isCompressed, m_5812_ and the hover-text method read that flag.
 * The text method also reads the type and display name to choose a colour.
 */
package melvelio.mods.geneticscompoundvedition.item

import net.minecraft.ChatFormatting
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * m_41487_(1) is applied to the properties before they reach Item, so every instance is built with
 * that setting.
 */
class CompressedCellItem(properties: Properties) : Item(properties.m_41487_(1)) {
    companion object {
        /**
         * These key strings are the contract between the writers and the readers below, so
         * renaming one would strand data already saved under the old key.
         */
        const val KEY_HAS_CONTENT = "geneticscompoundvedition_compressed_has_content"
        const val KEY_TYPE = "geneticscompoundvedition_compressed_type"
        const val KEY_DISPLAY = "geneticscompoundvedition_compressed_display"
        const val KEY_ENTITY_ID = "geneticscompoundvedition_compressed_entity_id"
        const val KEY_ENTITY_NBT = "geneticscompoundvedition_compressed_entity_nbt"
        const val KEY_BLOCK_STATE = "geneticscompoundvedition_compressed_block_state"
        const val KEY_BLOCK_NBT = "geneticscompoundvedition_compressed_block_nbt"

        /**
         * The values stored under KEY_TYPE select the tooltip colour; any other stored value is
         * shown as Unknown.
         */
        const val TYPE_ENTITY = "entity"
        const val TYPE_BLOCK = "block"

        /**
         * A stack with no tag counts as not compressed, because the null result falls through to
         * false.
         */
        fun isCompressed(stack: ItemStack): Boolean {
            val tag = stack.m_41783_()
            return tag?.m_128471_(KEY_HAS_CONTENT) ?: false
        }

        fun makeEntityCell(
            stack: ItemStack,
            displayName: String,
            entityId: String,
            entityTag: CompoundTag
        ) {
            // The stack's tag from m_41784_ is used without a null check, unlike the m_41783_ call
            // in isCompressed.
            val tag = stack.m_41784_()
            // Writing an existing stack again overwrites the keys of the same name. Keys this
            // method does not write are left as they were.
            tag.m_128379_(KEY_HAS_CONTENT, true)
            tag.m_128359_(KEY_TYPE, TYPE_ENTITY)
            tag.m_128359_(KEY_DISPLAY, displayName)
            tag.m_128359_(KEY_ENTITY_ID, entityId)
            tag.m_128365_(KEY_ENTITY_NBT, entityTag)
        }

        fun makeBlockCell(
            stack: ItemStack,
            displayName: String,
            stateTag: CompoundTag,
            blockTag: CompoundTag?
        ) {
            val tag = stack.m_41784_()
            tag.m_128379_(KEY_HAS_CONTENT, true)
            tag.m_128359_(KEY_TYPE, TYPE_BLOCK)
            tag.m_128359_(KEY_DISPLAY, displayName)
            tag.m_128365_(KEY_BLOCK_STATE, stateTag)
            // Block data is optional, so a cell can hold only a block state, with no KEY_BLOCK_NBT
            // entry.
            if (blockTag != null) {
                tag.m_128365_(KEY_BLOCK_NBT, blockTag)
            }
        }
    }

    /**
     * This returns true under the same condition as isCompressed, but it first checks m_41782_
     * before reading the tag.
     */
    override fun m_5812_(stack: ItemStack): Boolean {
        if (stack.m_41782_()) {
            val tag = stack.m_41783_()
            if (tag != null && tag.m_128471_(KEY_HAS_CONTENT)) {
                return true
            }
        }
        return false
    }

    override fun m_7373_(
        stack: ItemStack,
        level: Level?,
        tooltip: MutableList<Component>,
        flag: TooltipFlag
    ) {
        val tag = stack.m_41783_()
        if (tag != null && tag.m_128471_(KEY_HAS_CONTENT)) {
            // The display name is shown exactly as stored. Only the type string decides the
            // colour: AQUA for entity and GOLD for block.
            val type = tag.m_128461_(KEY_TYPE)
            val name = tag.m_128461_(KEY_DISPLAY)
            if (type == TYPE_ENTITY) {
                tooltip.add(Component.m_237113_("Contains: $name").m_130940_(ChatFormatting.AQUA))
            } else if (type == TYPE_BLOCK) {
                tooltip.add(Component.m_237113_("Contains: $name").m_130940_(ChatFormatting.GOLD))
            } else {
                tooltip.add(Component.m_237113_("Contains: Unknown"))
            }
        } else {
            // Both a missing tag and a cleared content flag produce this same Empty line.
            tooltip.add(Component.m_237113_("Empty"))
        }
    }
}
