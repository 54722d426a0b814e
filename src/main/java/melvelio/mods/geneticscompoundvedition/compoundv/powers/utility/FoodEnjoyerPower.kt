package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.mixin.FoodDataAccessor
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

/**
 * Food Enjoyer (Utility) — DurationPower
 *
 * While held, exhaustion is reduced every second (hunger drains slower).
 * Activation toggles a timed bonus state.
 *
 * Scales: exhaustion reduction increases with Genetics Power Level.
 *   Level 1: 20% slower drain
 *   Level 5: 90% slower drain
 */
class FoodEnjoyerPower : DurationPower() {

    override val id: ResourceLocation = OtherUtil.modResource("food_enjoyer")
    override val displayName: MutableComponent = Component.literal("Food Enjoyer")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Hunger drains slower"),
        Component.literal("Temporarily boosts food value when activated"),
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/food_enjoyer.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.D
    override val maxLevel: Int = 5

    companion object {
        /** Hunger points restored by applyBonusHunger. */
        private const val BONUS_HUNGER = 3

        /** Effect duration in milliseconds (15 seconds). */
        private const val BONUS_DURATION_MS = 15_000L

        /** Exhaustion left after the previous reduction, per player. */
        private val lastExhaustion = HashMap<UUID, Float>()
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * 180,000 ms, the same at every level.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 3 * 60 * 1000L  // 3 minutes

    /** Duration of the bonus state. */
    override fun getDuration(player: ServerPlayer, level: Int): Long = BONUS_DURATION_MS

    /**
     * Toggle activation: deactivates if the bonus is already running,
     * otherwise starts it.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // If already active, deactivate instead of reapplying
        if (isActive(player)) {
            // A second activation while the bonus runs ends it early and still reports success.
            onDeactivate(player, level)
            return true
        }
        return super.onActivate(player, level)
    }

    /**
     * The reduction is not gated on isActive, only on the game-time check inside it, and it runs
     * before the base duration handling.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        // Reduce exhaustion every 20 ticks to create a slow drain effect
        applyHungerReduction(player, level)
        super.tick(player, level)
    }

    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        return true
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // Handled in tick()
    }

    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        // Effect ends naturally
    }

    /**
     * Acts once every 20 game ticks, which is one second at the normal tick rate.
     */
    private fun applyHungerReduction(player: ServerPlayer, level: Int) {
        // Only apply periodically (every second)
        if (player.level().gameTime % 20 != 0L) return

        // Percentage reduction scales with level
        val reductionPercent = when (level) {
            // Levels outside 1..5 fall back to the level 1 rate.
            1 -> 0.20f
            2 -> 0.40f
            3 -> 0.60f
            4 -> 0.80f
            5 -> 0.90f
            else -> 0.20f
        }

        val foodData = player.foodData as FoodDataAccessor
        val current = foodData.getExhaustionLevel()
        // Nothing to reduce at zero exhaustion, so the accessor write is skipped.
        if (current <= 0f) return

        // Only the exhaustion gained since the previous check is scaled, so the drain rate slows
        // by reductionPercent. At level 3, a gain of 2.0 becomes 0.8.
        val last = lastExhaustion[player.uuid] ?: 0f
        val gained = if (current >= last) current - last else current
        val reduced = current - gained * reductionPercent
        // With current above zero and reductionPercent at most 0.9, reduced stays positive. The
        // clamp only guards the lower bound.
        foodData.setExhaustionLevel(reduced.coerceAtLeast(0f))
        lastExhaustion[player.uuid] = reduced.coerceAtLeast(0f)
    }

    /** Returns true if the food enjoyer bonus is currently active. */
    fun isBonusActive(player: ServerPlayer): Boolean = isActive(player)

    /** Restores bonus hunger points, capped at the maximum food level. */
    fun applyBonusHunger(player: ServerPlayer) {
        val food = player.foodData
        // 20 is the vanilla full food bar, so 18 plus 3 caps at 20. Saturation is left unchanged.
        food.foodLevel = (food.foodLevel + BONUS_HUNGER).coerceAtMost(20)
    }
}
