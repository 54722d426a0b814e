/*
 * Reads and writes serum properties kept under the namespaced tag keys below, and maps vial and
 * serum items to their CompoundVSerumType. Getters pass a fallback through to ItemNbtUtil and
 * clamp whatever comes back. Setters clamp before writing. Chances stay in 0..1, and durations and
 * buff counts stay at zero or above. Because the getter clamps too, a raw tag value of 1.5, or a
 * fallback of 2.0F, still reads as 1.0.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.serum

import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

object CompoundVSerumUtil {
    const val KEY_COMPOUND_TYPE = "geneticscompoundvedition_compound_type"
    const val KEY_SUCCESS_CHANCE = "geneticscompoundvedition_compound_success_chance"
    const val KEY_FORCED_POWER = "geneticscompoundvedition_compound_forced_power"
    const val KEY_MODULATION_CHANCE = "geneticscompoundvedition_compound_modulation_chance"
    const val KEY_DURATION_SECONDS = "geneticscompoundvedition_compound_duration_seconds"
    const val KEY_VONE_BUFF_COUNT = "geneticscompoundvedition_compound_vone_buff_count"
    const val KEY_SECONDARY_POWER = "geneticscompoundvedition_compound_secondary_power"
    const val KEY_SECONDARY_MODULATION_CHANCE = "geneticscompoundvedition_compound_secondary_modulation_chance"

    /**
     * Ranges from 60 to 600 seconds; its first entry equals the V24 default duration of 60.
     */
    val V24_DURATIONS_SECONDS: List<Int> = listOf(60, 180, 300, 420, 600)

    /**
     * Vial items are tested in order and the first match wins; any other stack gives null.
     */
    fun getTypeFromVial(stack: ItemStack): CompoundVSerumType? {
        return when {
            stack.m_150930_(ModItems.COMPOUND_VIAL.get()) -> CompoundVSerumType.COMPOUND_V
            stack.m_150930_(ModItems.COMPOUND_V24.get()) -> CompoundVSerumType.V24
            stack.m_150930_(ModItems.COMPOUND_V_ONE.get()) -> CompoundVSerumType.V_ONE
            else -> null
        }
    }

    /**
     * Serum items map to the same three types as their vials, so either item form resolves to one
     * enum entry.
     */
    fun getTypeFromSerum(stack: ItemStack): CompoundVSerumType? {
        return when {
            stack.m_150930_(ModItems.COMPOUND_V.get()) -> CompoundVSerumType.COMPOUND_V
            stack.m_150930_(ModItems.V24.get()) -> CompoundVSerumType.V24
            stack.m_150930_(ModItems.V_ONE.get()) -> CompoundVSerumType.V_ONE
            else -> null
        }
    }

    /**
     * Writes the type's id string under KEY_COMPOUND_TYPE.
     */
    fun setType(stack: ItemStack, type: CompoundVSerumType) {
        stack.m_41784_().m_128359_(KEY_COMPOUND_TYPE, type.id)
    }

    fun getSuccessChance(stack: ItemStack, fallback: Float): Float {
        return ItemNbtUtil.getFloat(stack, KEY_SUCCESS_CHANCE, fallback).coerceIn(0.0F, 1.0F)
    }

    fun setSuccessChance(stack: ItemStack, chance: Float) {
        ItemNbtUtil.setFloat(stack, KEY_SUCCESS_CHANCE, chance.coerceIn(0.0F, 1.0F))
    }

    fun getForcedPower(stack: ItemStack): ResourceLocation? {
        return ItemNbtUtil.getResourceLocation(stack, KEY_FORCED_POWER)
    }

    fun setForcedPower(stack: ItemStack, powerId: ResourceLocation?) {
        ItemNbtUtil.setResourceLocation(stack, KEY_FORCED_POWER, powerId)
    }

    /**
     * The fallback defaults to 0.0F, so a caller that passes none gets zero modulation unless a
     * value is stored.
     */
    fun getModulationChance(stack: ItemStack, fallback: Float = 0.0F): Float {
        return ItemNbtUtil.getFloat(stack, KEY_MODULATION_CHANCE, fallback).coerceIn(0.0F, 1.0F)
    }

    fun setModulationChance(stack: ItemStack, chance: Float) {
        ItemNbtUtil.setFloat(stack, KEY_MODULATION_CHANCE, chance.coerceIn(0.0F, 1.0F))
    }

    /**
     * The secondary power and its chance use their own keys, so they are read and written
     * independently of the primary pair.
     */
    fun getSecondaryForcedPower(stack: ItemStack): ResourceLocation? {
        return ItemNbtUtil.getResourceLocation(stack, KEY_SECONDARY_POWER)
    }

    fun setSecondaryForcedPower(stack: ItemStack, powerId: ResourceLocation?) {
        ItemNbtUtil.setResourceLocation(stack, KEY_SECONDARY_POWER, powerId)
    }

    fun getSecondaryModulationChance(stack: ItemStack, fallback: Float = 0.0F): Float {
        return ItemNbtUtil.getFloat(stack, KEY_SECONDARY_MODULATION_CHANCE, fallback).coerceIn(0.0F, 1.0F)
    }

    fun setSecondaryModulationChance(stack: ItemStack, chance: Float) {
        ItemNbtUtil.setFloat(stack, KEY_SECONDARY_MODULATION_CHANCE, chance.coerceIn(0.0F, 1.0F))
    }

    /**
     * Negative values from the tag or the fallback become 0; for example, -5 reads as 0.
     */
    fun getDurationSeconds(stack: ItemStack, fallback: Int): Int {
        return ItemNbtUtil.getInt(stack, KEY_DURATION_SECONDS, fallback).coerceAtLeast(0)
    }

    fun setDurationSeconds(stack: ItemStack, durationSeconds: Int) {
        ItemNbtUtil.setInt(stack, KEY_DURATION_SECONDS, durationSeconds.coerceAtLeast(0))
    }

    /**
     * The fallback defaults to 1 rather than 0.
     */
    fun getVOneBuffCount(stack: ItemStack, fallback: Int = 1): Int {
        return ItemNbtUtil.getInt(stack, KEY_VONE_BUFF_COUNT, fallback).coerceAtLeast(0)
    }

    fun setVOneBuffCount(stack: ItemStack, count: Int) {
        ItemNbtUtil.setInt(stack, KEY_VONE_BUFF_COUNT, count.coerceAtLeast(0))
    }

    /**
     * When the source has no tag, this returns and leaves the destination unchanged; otherwise it
     * sets a tag built from the source's onto the destination.
     */
    fun copySerumTag(from: ItemStack, to: ItemStack) {
        val tag = from.m_41783_() ?: return
        to.m_41751_(tag.m_6426_())
    }
}
