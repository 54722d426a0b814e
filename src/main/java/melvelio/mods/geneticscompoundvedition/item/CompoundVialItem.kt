/*
 * Builds hover text for a serum vial, drawing every value from CompoundVSerumUtil rather than from
 * this class. It resolves the vial's serum type first. It then adds a success-rate line and, when
 * present, forced primary and secondary power lines with their modulation chances. A duration line
 * is added only for V24.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumType
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import kotlin.math.roundToInt

class CompoundVialItem(properties: Properties) : Item(properties) {
    override fun m_7373_(
        pStack: ItemStack,
        pLevel: Level?,
        pTooltipComponents: MutableList<Component>,
        pTooltipFlag: TooltipFlag
    ) {
        // If the vial yields no serum type, nothing at all is appended, not even the success line.
        val type = CompoundVSerumUtil.getTypeFromVial(pStack) ?: return
        // The type's baseSuccessChance is passed along as the value getSuccessChance works from
        // for this stack.
        val success = CompoundVSerumUtil.getSuccessChance(pStack, type.baseSuccessChance)
        // The fraction becomes a whole percent, so 0.756 gives 75.6 and rounds to 76.
        val successPercent = (success * 100.0f).roundToInt()
        pTooltipComponents.add(
            Component.m_237113_("Success rate: $successPercent%")
                .m_130940_(ChatFormatting.GRAY)
        )
        val forced = CompoundVSerumUtil.getForcedPower(pStack)
        // The primary and secondary blocks are independent, so a vial can show either pair, both
        // or neither.
        if (forced != null) {
            val modChance = CompoundVSerumUtil.getModulationChance(pStack, 0.0f)
            val modPercent = (modChance * 100.0f).roundToInt()
            pTooltipComponents.add(
                Component.m_237113_("Primary modulation: $modPercent%")
                    .m_130940_(ChatFormatting.DARK_PURPLE)
            )
            pTooltipComponents.add(
                Component.m_237113_("Forced primary: ${forced.m_135815_()}")
                    .m_130940_(ChatFormatting.DARK_AQUA)
            )
        }
        // The secondary pair mirrors the primary one but uses LIGHT_PURPLE and AQUA, so the two
        // stay visually distinct.
        val secondaryForced = CompoundVSerumUtil.getSecondaryForcedPower(pStack)
        if (secondaryForced != null) {
            val modChance = CompoundVSerumUtil.getSecondaryModulationChance(pStack, 0.0f)
            val modPercent = (modChance * 100.0f).roundToInt()
            pTooltipComponents.add(
                Component.m_237113_("Secondary modulation: $modPercent%")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE)
            )
            pTooltipComponents.add(
                Component.m_237113_("Forced secondary: ${secondaryForced.m_135815_()}")
                    .m_130940_(ChatFormatting.AQUA)
            )
        }
        if (type == CompoundVSerumType.V24) {
            // When the type defines no default duration, 60 seconds is used. That value is then
            // handed to getDurationSeconds as the stack's default.
            val defaultDurationSeconds = type.defaultDurationSeconds ?: 60
            val durationSeconds = CompoundVSerumUtil.getDurationSeconds(pStack, defaultDurationSeconds)
            pTooltipComponents.add(
                Component.m_237113_("Duration: ${durationSeconds}s")
                    .m_130940_(ChatFormatting.GRAY)
            )
        }
    }
}
