/*
 * A toggled power that, while on, inverts damage and eating. handleDamage turns incoming damage
 * into healing, hunger and XP, and handleFoodUse removes food and saturation instead of adding
 * them. Neither handler checks the toggle; isReverseActive exposes the stored flag for that.
 * onActiveTick forces the power off after 15 s, then starts a 5-minute cooldown and syncs power
 * data to the client.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.mixin.FoodDataAccessor
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.food.FoodProperties
import kotlin.math.ceil

/**
 * Reverse Logic: Damage heals you, eating is reversed.
 * Level 1: invert damage/hunger behavior.
 */
class ReverseLogicPower : ToggledPower() {

    override val id = OtherUtil.modResource("reverse_logic")
    override val displayName = Component.literal("Reverse Logic")
    override val description = listOf(
        Component.literal("Damage heals you and boosts hunger and XP"),
        Component.literal("Eating reduces hunger while active")
    )
    override val icon = OtherUtil.modResource("textures/power/reverse_logic.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.FUN
    override val maxLevel = 1
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost()

    /**
     * Five minutes written in milliseconds (300,000).
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 5 * 60 * 1000L

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean = true

    override fun onToggleOff(player: ServerPlayer, level: Int) {
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val durationMs = getCurrentActivationDuration(player)
        // Once active for 15 s, the power turns itself off, and the cooldown is set under the
        // "<path>_toggle" key. The sync packet then sends the new state to the player.
        if (durationMs >= MAX_DURATION_MS) {
            setActive(player, false)
            setCooldown(
                player,
                "${id.path}_toggle",
                getCooldownDuration(player, level)
            )
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        }
    }

    /**
     * Returns false when no flag has been stored.
     */
    fun isReverseActive(player: ServerPlayer): Boolean =
        getPowerDataBoolean(player, "${id.path}_is_active", false)

    fun handleDamage(player: ServerPlayer, amount: Float) {
        // Heals at least 0.5 even for zero damage; 3 damage heals 3, adds ceil(1.5) = 2 hunger and
        // gives 3 XP.
        val heal = amount.coerceAtLeast(0.5f)
        player.heal(heal)
        val hungerGain = ceil(amount / 2.0).toInt().coerceAtLeast(1)
        // Food level is capped at 20.
        player.foodData.foodLevel = (player.foodData.foodLevel + hungerGain).coerceAtMost(20)
        val xpGain = ceil(amount.toDouble()).toInt().coerceAtLeast(1)
        player.giveExperiencePoints(xpGain)
    }

    fun handleFoodUse(player: ServerPlayer, food: FoodProperties) {
        val hunger = food.nutrition
        // Food with no nutrition leaves hunger and saturation untouched.
        if (hunger <= 0) return
        player.foodData.foodLevel = (player.foodData.foodLevel - hunger).coerceAtLeast(0)

        val foodData = player.foodData as FoodDataAccessor
        // Saturation loss is nutrition times the modifier (6 * 0.6 = 3.6), floored at 0 and
        // written through the accessor.
        val saturationLoss = hunger * food.saturationModifier
        foodData.saturationLevel = (foodData.saturationLevel - saturationLoss).coerceAtLeast(0f)
    }

    companion object {
        private const val MAX_DURATION_MS = 15_000L
    }
}
