/*
 * Hands food to the player's power when a server player finishes eating an edible item. Only
 * ReverseLogicPower and FoodEnjoyerPower react, and each reacts only when its own activity check
 * returns true. Any other power, or a player with no power, leaves the event untouched.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReverseLogicPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.FoodEnjoyerPower
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object CompoundVItemEvents {

    @SubscribeEvent
    @JvmStatic
    fun onFoodFinish(event: LivingEntityUseItemEvent.Finish) {
        val player = event.entity as? ServerPlayer ?: return
        val stack = event.item
        // Item uses that are not edible stop here, before the capability lookup.
        if (!stack.isEdible) return

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) return
        val power = data.powerInstance ?: return

        when (power) {
            is ReverseLogicPower -> if (power.isReverseActive(player)) {
                // The food properties are resolved for this player. A stack that yields none is
                // skipped.
                val food = stack.getFoodProperties(player) ?: return
                power.handleFoodUse(player, food)
            }
            is FoodEnjoyerPower -> if (power.isBonusActive(player)) {
                power.applyBonusHunger(player)
            }
            else -> {}
        }
    }
}
