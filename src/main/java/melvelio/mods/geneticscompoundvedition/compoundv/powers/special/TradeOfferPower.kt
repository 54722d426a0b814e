/*
 * Lets a player offer to swap main-hand stacks with the player they look at, and settles the
 * target's answer later. executeActivation copies both stacks into an Offer and stores it in a
 * companion ConcurrentHashMap keyed by the target's UUID, then sends the target an
 * STradeOfferPacket. handleAnswer removes that entry before anything else. It then checks, in
 * order, that the initiator is online, the answer, the expiry time, and that both hands still
 * match the copies, and only then swaps. A target has at most one entry, and a new offer replaces
 * an older one.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STradeOfferPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.entity.projectile.ProjectileUtil

/**
 * Trade Offer (Special) — ActivatedPower
 * Offers the player you look at a swap of the items in both main hands. The target sees the offer on
 * the Trade Offer screen; on Accept the two stacks change hands.
 */
class TradeOfferPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("trade_offer")
    override val displayName: MutableComponent = Component.literal("Trade Offer")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Offer the player you look at a trade"),
        Component.literal("Your held item for their held item"),
        Component.literal("They accept or decline on the trade screen"),
        Component.literal("Range and cooldown scale with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/trade_offer.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.C
    override val maxLevel: Int = 5

    /**
     * One XP per offer sent; offers are rare, so the steps are short.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        // Any level outside 1..4 needs 75.
        1 -> 10; 2 -> 20; 3 -> 35; 4 -> 50; else -> 75
    }

    /**
     * One open offer per target. The stacks are the ones shown on the screen; the trade only goes
     * through if both players still hold exactly them.
     */
    private data class Offer(val initiator: UUID, val offered: ItemStack, val requested: ItemStack, val expiresAt: Long)

    /**
     * The state here is shared by every TradeOfferPower instance, so an offer sent through one
     * instance is answered through the static handleAnswer.
     */
    companion object {
        /**
         * Milliseconds, since expiresAt is compared with System.currentTimeMillis().
         */
        private const val OFFER_TIMEOUT_MS = 30_000L
        /**
         * Entries leave only through handleAnswer; an expired entry stays until it is answered or
         * overwritten.
         */
        private val pendingOffers = ConcurrentHashMap<UUID, Offer>()

        /**
         * For example, a stack of 16 planks reads "16x Oak Planks"; an empty hand reads "Nothing".
         */
        private fun describe(stack: ItemStack): String =
            if (stack.isEmpty) "Nothing" else "${stack.count}x ${stack.hoverName.string}"

        private fun play(player: ServerPlayer, sound: SoundEvent) {
            // A null excluded player lets everyone nearby hear the sound, the given player
            // included.
            player.level().playSound(null, player.x, player.y, player.z, sound, SoundSource.PLAYERS, 1.0f, 1.0f)
        }

        /**
         * Called with the target's answer (CTradeAnswerPacket). Accept swaps the main-hand stacks.
         */
        fun handleAnswer(player: ServerPlayer, accept: Boolean) {
            // Removing first means each offer can be answered only once, and any later or
            // unsolicited answer returns silently. Every exit below therefore ends the offer.
            val offer = pendingOffers.remove(player.uuid) ?: return
            // Looked up by UUID, so null means the initiator has left the server.
            val initiator = player.server.playerList.getPlayer(offer.initiator)
            if (initiator == null) {
                player.sendSystemMessage(Component.literal("§cThe trader is no longer online."))
                return
            }
            // A decline is handled before the expiry check, so declining an expired offer still
            // reports a decline.
            if (!accept) {
                play(player, ModSounds.TRADE_DECLINED.get())
                play(initiator, ModSounds.TRADE_DECLINED.get())
                player.sendSystemMessage(Component.literal("§c✖ You declined the trade."))
                initiator.sendSystemMessage(Component.literal("§c✖ ${player.name.string} declined your trade offer."))
                return
            }
            if (System.currentTimeMillis() > offer.expiresAt) {
                player.sendSystemMessage(Component.literal("§cThe trade offer has expired."))
                initiator.sendSystemMessage(Component.literal("§cYour trade offer to ${player.name.string} expired."))
                return
            }
            val give = initiator.getItemInHand(InteractionHand.MAIN_HAND)
            val take = player.getItemInHand(InteractionHand.MAIN_HAND)
            // matches compares item, count and tag, so any change to either hand fails the trade.
            // Two empty stacks match, so a target who held nothing at offer time can still accept
            // with an empty hand.
            if (!ItemStack.matches(give, offer.offered) || !ItemStack.matches(take, offer.requested)) {
                val msg = Component.literal("§cTrade failed: the held items changed.")
                player.sendSystemMessage(msg)
                initiator.sendSystemMessage(msg)
                return
            }
            // Copies are placed in the hands, while give and take still refer to the original
            // stacks, which the messages below describe.
            initiator.setItemInHand(InteractionHand.MAIN_HAND, take.copy())
            player.setItemInHand(InteractionHand.MAIN_HAND, give.copy())
            play(player, ModSounds.TRADE_ACCEPTED.get())
            play(initiator, ModSounds.TRADE_ACCEPTED.get())
            player.sendSystemMessage(Component.literal("§a✔ Trade complete! You got ${describe(give)}."))
            initiator.sendSystemMessage(Component.literal("§a✔ ${player.name.string} accepted! You got ${describe(take)}."))
        }
    }

    /**
     * Flat cost at every level.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(hunger = 1)

    /**
     * Same schedule as Telepathy: 30_000 at level 1, 5_000 less per level, and 30_000 for unknown
     * levels.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 30_000L
        2 -> 25_000L
        3 -> 20_000L
        4 -> 15_000L
        5 -> 10_000L
        else -> 30_000L
    }

    private fun getRange(level: Int): Double = when (level) {
        // Range grows unevenly: 6, 10, 16, 24 and 32 blocks; unknown levels get 6.
        1 -> 6.0; 2 -> 10.0; 3 -> 16.0; 4 -> 24.0; 5 -> 32.0; else -> 6.0
    }

    /**
     * Checks run in order: a held item, then a target in range, then no live offer pending for
     * that target.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty) {
            return PowerActivationResult.Failure(Component.literal("§cHold the item you want to offer."))
        }
        val target = getLookTarget(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.literal("§cNo player in sight."))
        // The let gives Boolean?, so == true treats no entry (null) and an expired entry (false)
        // both as free.
        if (pendingOffers[target.uuid]?.let { System.currentTimeMillis() <= it.expiresAt } == true) {
            return PowerActivationResult.Failure(Component.literal("§c${target.name.string} is already considering a trade."))
        }
        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val target = getLookTarget(player, getRange(level)) ?: return false
        // Copies freeze both stacks, so later changes to either hand do not alter the stored
        // offer; handleAnswer compares the live hands against these copies.
        val offered = player.getItemInHand(InteractionHand.MAIN_HAND).copy()
        val requested = target.getItemInHand(InteractionHand.MAIN_HAND).copy()
        // Overwrites any earlier entry for this target, including an expired one.
        pendingOffers[target.uuid] = Offer(player.uuid, offered, requested, System.currentTimeMillis() + OFFER_TIMEOUT_MS)

        // initiatorGets is what the target holds, targetGets is what the initiator holds.
        STradeOfferPacket(player.name.string, target.name.string, describe(requested), describe(offered)).messagePlayer(target)
        play(target, ModSounds.TRADE.get())
        player.sendSystemMessage(Component.literal("§e✦ Trade offer sent to ${target.name.string}: §f${describe(offered)} §efor §f${describe(requested)}"))
        return true
    }

    private fun getLookTarget(player: ServerPlayer, range: Double): ServerPlayer? {
        val start = player.eyePosition
        val end = start.add(player.lookAngle.scale(range))
        val box = player.boundingBox.expandTowards(player.lookAngle.scale(range)).inflate(1.5)
        // Same ray search as Telepathy: the nearest living other player the eye ray crosses within
        // range, with blocks not checked.
        val hit = ProjectileUtil.getEntityHitResult(player, start, end, box, { it is ServerPlayer && it != player && it.isAlive }, range * range)
        return hit?.entity as? ServerPlayer
    }
}
