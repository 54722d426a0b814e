/*
 * Defines an orb item whose active state is a boolean stored on the stack under
 * ItemNbtUtil.KEY_IS_ACTIVE. Each m_7203_ call flips that flag on the stack in the used hand.
 * m_5812_ and the tooltip only read the flag, so they show the result of the last toggle. Other
 * code calls isActiveForPlayer, which is true only when the player's f_35974_ list holds an orb
 * whose flag is on.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider.Companion.toComponent
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

class AntiFieldOrbItem(properties: Properties) : Item(properties) {
    companion object {
        val DEFAULT_PROPERTIES = Properties().m_41487_(1)

        /**
         * false is passed as the fallback value for stacks that have no stored flag.
         */
        private fun isEnabled(itemStack: ItemStack) =
            ItemNbtUtil.getBoolean(itemStack, ItemNbtUtil.KEY_IS_ACTIVE, false)

        /**
         * Reads the current flag and writes its negation, so two calls leave the stack as it
         * started.
         */
        private fun toggleEnabled(itemStack: ItemStack) = ItemNbtUtil.setBoolean(
            itemStack,
            ItemNbtUtil.KEY_IS_ACTIVE,
            !isEnabled(itemStack)
        )

        /**
         * A stack counts only if it is the registered ANTI_FIELD_ORB item and its flag is on; an
         * inactive orb, other items or an empty list give false.
         */
        fun isActiveForPlayer(player: Player): Boolean =
            player.m_150109_().f_35974_.any { it.m_150930_(ModItems.ANTI_FIELD_ORB.get()) && isEnabled(it) }

    }

    override fun m_7203_(pLevel: Level, pPlayer: Player, pUsedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = pPlayer.m_21120_(pUsedHand)
        // The toggle runs before the base call, so super sees a stack whose flag has already
        // changed.
        toggleEnabled(stack)
        return super.m_7203_(pLevel, pPlayer, pUsedHand)
    }

    override fun m_5812_(pStack: ItemStack): Boolean = isEnabled(pStack)
    override fun m_7373_(
        pStack: ItemStack,
        pLevel: Level?,
        pTooltipComponents: MutableList<Component>,
        pTooltipFlag: TooltipFlag
    ) {
        // The tooltip key follows the flag; for example, an orb just toggled on shows the
        // antifield_active line, added ahead of anything super appends.
        val componentString = if (isEnabled(pStack)) {
            "tooltip.geneticscompoundvedition.antifield_active"
        } else "tooltip.geneticscompoundvedition.antifield_inactive"
        val component = componentString.toComponent().m_130940_(ChatFormatting.GRAY)
        pTooltipComponents.add(component)
        super.m_7373_(pStack, pLevel, pTooltipComponents, pTooltipFlag)
    }

}
