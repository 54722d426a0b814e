/*
 * Implements an activated power that copies the stack in the player's main hand. canActivateCustom
 * rejects empty, already-marked (unless the server config allows re-copying) and blacklisted
 * stacks, and executeActivation then snapshots the stack, plays a sound and schedules the real
 * work 20 ticks later. That delayed task builds a one-item copy with reduced durability and pruned
 * enchantments, tags both the copy and the original with DUPLICATED_TAG, and hands the copy to the
 * player. Hunger cost and cooldown both shrink as the level rises from 1 to 5.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import kotlin.math.roundToInt

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.level.block.ShulkerBoxBlock
import net.minecraftforge.common.capabilities.ForgeCapabilities

/**
 * Item Duplication - Creates a copy of held item
 */
class ItemDuplicationPower : ActivatedPower() {
    override val id = OtherUtil.modResource("item_duplication")
    override val displayName = Component.m_237113_("Item Duplication")
    override val description = listOf(
        Component.m_237113_("Duplicate the item in your main hand"),
        Component.m_237113_("Copied items are marked and cannot be copied again")
    )
    override val icon = OtherUtil.modResource("textures/power/item_duplication.png")

    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.B
    /**
     * Every level table below has branches for 1 to 5, and any other level falls back to the level
     * 1 values.
     */
    override val maxLevel = 5

    /**
     * Hunger cost drops by one per level, from 5 at level 1 to 1 at level 5.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost(
            hunger = when (level) {
                1 -> 5
                2 -> 4
                3 -> 3
                4 -> 2
                5 -> 1
                else -> 5
            }
        )
    }

    /**
     * Judging by the inline notes, these durations are milliseconds: 1,800,000 is 30 minutes, and
     * each level takes off 300,000 (5 minutes).
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 1800_000L // 30m
            2 -> 1500_000L // 25m
            3 -> 1200_000L // 20m
            4 -> 900_000L
            5 -> 600_000L // 10m
            else -> 1800_000L
        }
    }

    /**
     * Checks run in a fixed order, so an empty hand is reported before the duplicate mark, and the
     * mark before the blacklist.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        val heldItem = player.m_21205_()
        if (heldItem.m_41619_()) {
            return PowerActivationResult.Failure(Component.m_237113_("No item in hand."))
        }

        // A stack carrying the mark passes this check only when the server config allows
        // re-duplication.
        if (isAlreadyDuplicated(heldItem) && !ServerConfig.CONFIG.itemDuplicationAllowReDuplicate.get()) {
            return PowerActivationResult.Failure(Component.m_237113_("This item was already duplicated."))
        }

        if (isBlacklisted(heldItem)) {
            return PowerActivationResult.Failure(Component.m_237113_("This item cannot be duplicated."))
        }

        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // The copy is a snapshot taken now and reused by the delayed task, so later changes to the
        // held stack do not change what gets duplicated.
        val source = player.m_21205_().m_41777_()
        if (source.m_41619_()) return false

        val serverLevel: ServerLevel = player.m_284548_()

        serverLevel.m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            ModSounds.REWIND.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        // The copy is made 20 ticks after activation, while this method has already returned true.
        // Any failure inside the task therefore cannot undo the activation.
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, 20) {
            // The task bails out early if this player check fails, so nothing is copied or marked.
            if (!player.m_6084_()) return@scheduleTaskInTicks

            val duplicated = buildDuplicateStack(source, level)
            if (duplicated.m_41619_()) return@scheduleTaskInTicks

            // The original is marked only after a non-empty copy exists, so a bailed-out task
            // leaves it unmarked.
            markOriginalAsDuplicated(player, source)
            // If the copy does not fit in the inventory, it is dropped in the world instead.
            if (!player.m_36356_(duplicated)) {
                player.m_36176_(duplicated, false)
            }

            serverLevel.m_8767_(
                ParticleTypes.f_123759_,
                player.m_20185_(),
                player.m_20186_() + 1,
                player.m_20189_(),
                20,
                0.4,
                0.6,
                0.4,
                0.01
            )
            serverLevel.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12019_,
                SoundSource.PLAYERS,
                0.6f,
                1.2f
            )
        }

        return true
    }

    /**
     * The result is always a single item, even when the source is a larger stack.
     */
    private fun buildDuplicateStack(source: ItemStack, level: Int): ItemStack {
        val duplicate = source.m_41777_()
        duplicate.m_41764_(1)
        markAsDuplicated(duplicate)

        // The copy keeps only a level-dependent fraction of the source's remaining durability
        if (duplicate.m_41763_() && !isUnbreakable(duplicate)) {
            val maxDurability = duplicate.m_41776_()
            val remaining = (maxDurability - source.m_41773_()).coerceAtLeast(1)
            val ratio = getDurabilityRatio(level)
            // Example: max 250 with damage 50 leaves 200 remaining. At level 3 (ratio 0.55) that
            // gives 110 remaining, so the new damage is 140.
            val newRemaining = (remaining * ratio).roundToInt().coerceIn(1, maxDurability)
            // The clamps keep at least 1 durability point, so the copy is never created broken,
            // even from a nearly broken source.
            val newDamage = (maxDurability - newRemaining).coerceIn(0, maxDurability - 1)
            duplicate.m_41721_(newDamage)
        }

        val sourceEnchants = EnchantmentHelper.m_44831_(source)
        // Levels 1 and 2 strip every enchantment. Level 3 keeps one random source enchantment and
        // levels 4 and 5 keep two, each at its original level.
        when (level) {
            1 -> EnchantmentHelper.m_44865_(emptyMap(), duplicate)
            2 -> EnchantmentHelper.m_44865_(emptyMap(), duplicate)
            3 -> applyRandomEnchantments(sourceEnchants, duplicate, 1)
            4 -> applyRandomEnchantments(sourceEnchants, duplicate, 2)
            5 -> applyRandomEnchantments(sourceEnchants, duplicate, 2)
            else -> EnchantmentHelper.m_44865_(emptyMap(), duplicate)
        }

        return duplicate
    }

    private fun applyRandomEnchantments(
        sourceEnchants: Map<Enchantment, Int>,
        duplicate: ItemStack,
        count: Int
    ) {
        // A source with no enchantments still gets an empty enchantment map written to the copy,
        // clearing it.
        if (sourceEnchants.isEmpty() || count <= 0) {
            EnchantmentHelper.m_44865_(emptyMap(), duplicate)
            return
        }

        // If the source has fewer enchantments than count, take keeps all of them.
        val selected = sourceEnchants.entries.shuffled().take(count).associate { entry ->
            entry.key to entry.value
        }.toMutableMap()
        EnchantmentHelper.m_44865_(selected, duplicate)
    }

    private fun isBlacklisted(stack: ItemStack): Boolean {
        // The cheap identity checks run first: one vanilla item, any shulker box block item, and
        // six mod items.
        if (stack.m_150930_(Items.f_42686_)) return true
        val blockItem = stack.m_41720_() as? BlockItem
        val block = blockItem?.m_40614_()
        if (block is ShulkerBoxBlock) return true
        if (stack.m_150930_(ModItems.COMPOUND_V.get())) return true
        if (stack.m_150930_(ModItems.V24.get())) return true
        if (stack.m_150930_(ModItems.V_ONE.get())) return true
        if (stack.m_150930_(ModItems.COMPOUND_VIAL.get())) return true
        if (stack.m_150930_(ModItems.COMPOUND_V24.get())) return true
        if (stack.m_150930_(ModItems.COMPOUND_V_ONE.get())) return true

        // Any stack that exposes an item-handler capability is also refused, whatever its item.
        val itemHandler = stack.getCapability(ForgeCapabilities.ITEM_HANDLER)
        return itemHandler.isPresent
    }

    private fun isAlreadyDuplicated(stack: ItemStack): Boolean {
        // A stack with no tag at all counts as unmarked.
        return stack.m_41783_()?.m_128471_(DUPLICATED_TAG) == true
    }

    private fun markAsDuplicated(stack: ItemStack) {
        // Creates the stack's tag if it is missing before setting the flag.
        stack.m_41784_().m_128379_(DUPLICATED_TAG, true)
    }

    /**
     * Marks the first inventory stack that compares equal to the snapshot and stops. The snapshot
     * is a copy, so it is found by comparison, not by identity. The held stack is checked first,
     * before any inventory slot.
     */
    private fun markOriginalAsDuplicated(player: ServerPlayer, source: ItemStack) {
        if (source.m_41619_()) return
        val heldItem = player.m_21205_()
        // The held stack is changed in place. Inventory slots are also written back with the
        // updated stack.
        if (!heldItem.m_41619_() && ItemStack.m_150942_(heldItem, source)) {
            markAsDuplicated(heldItem)
            return
        }
        val inventory = player.m_150109_()
        val size = inventory.m_6643_()
        for (index in 0 until size) {
            val current = inventory.m_8020_(index)
            if (current.m_41619_()) continue
            if (ItemStack.m_150942_(current, source)) {
                markAsDuplicated(current)
                inventory.m_6836_(index, current)
                return
            }
        }
    }

    private fun isUnbreakable(stack: ItemStack): Boolean {
        // Reads the Unbreakable flag from the stack tag, and a missing tag counts as breakable.
        return stack.m_41783_()?.m_128471_("Unbreakable") == true
    }


    /**
     * The fraction of the source's remaining durability that the copy keeps, rising from 0.25 at
     * level 1 to 0.8 at level 5.
     */
    private fun getDurabilityRatio(level: Int): Double {
        return when (level) {
            1 -> 0.25
            2 -> 0.4
            3 -> 0.55
            4 -> 0.7
            5 -> 0.80
            else -> 0.25
        }
    }

    companion object {
        /**
         * Namespaced boolean tag key shared by the check and by both marking paths, so all three
         * must agree on it.
         */
        private const val DUPLICATED_TAG = "geneticscompoundvedition_item_duplicated"
    }
}
