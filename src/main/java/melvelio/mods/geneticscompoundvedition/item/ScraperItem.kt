package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.item.components.SpecificEntityItemComponent
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack

/**
 * Used on a mob, scrapes off Organic Matter of the mob's type; used on a player, that player's
 * organic matter, which keeps whose it is for the cloning machine.
 */
class ScraperItem(properties: Properties) : Item(properties) {

    override fun interactLivingEntity(stack: ItemStack, player: Player, target: LivingEntity, hand: InteractionHand): InteractionResult {
        if (player.level().isClientSide) return InteractionResult.SUCCESS
        val organic = EntityDnaItem.getOrganicStack(target.type)
        if (target is Player) {
            ItemNbtUtil.setPlayerOrganic(organic, true)
            SpecificEntityItemComponent.setEntity(organic, target)
        }
        if (!player.inventory.add(organic)) player.drop(organic, false)
        return InteractionResult.SUCCESS
    }
}
