package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.BlockTags
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

/**
 * Mole — burrow through terrain.
 *
 * Toggle on to start digging. Sneak to dig straight down; otherwise tunnel in the facing direction.
 * Higher levels extend tunnel width, reduce break interval, and add regen at L3+.
 * L5 adds ore-retention (gives the block item when breaking an ore that matches the held block's ore tag).
 *
 * Safety: only blocks in the allowed terrain list are broken. Some blocks require level 3+.
 */
class MolePower : ToggledPower() {
    override val id = OtherUtil.modResource("mole")
    override val displayName: MutableComponent = Component.m_237113_("Mole")
    override val description = listOf(
        Component.m_237113_("Toggle to dig. Crouch = dig down, move = tunnel forward."),
        Component.m_237113_("Passive: night vision always active  |  L3+: regen while digging  |  L5: ore retention")
    )
    override val icon = OtherUtil.modResource("textures/power/mole.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.B
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Levels 5 and above, and any level below 1, use 40000.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 90000L
        2 -> 75000L
        3 -> 60000L
        4 -> 50000L
        else -> 40000L
    }

    companion object {
        // NBT key for storing the tick at which the toggle was activated
        const val START_TICK_KEY = "_mole_start_tick"

        /**
         * At 20 ticks per second, L1 lasts 400 ticks = 20 s and L5 lasts 800 ticks = 40 s. Any
         * level not in 1..4 takes the 800 branch.
         */
        fun maxDurationTicks(level: Int): Long = when (level) {
            1 -> 400L
            2 -> 500L
            3 -> 600L
            4 -> 700L
            else -> 800L // L5+
        }

        /**
         * L1 breaks once every 10 ticks, so at most 2 times a second. L5 breaks every tick.
         */
        fun breakIntervalTicks(level: Int): Long = when (level) {
            1 -> 10L
            2 -> 8L
            3 -> 4L
            4 -> 2L
            else -> 1L // L5: every tick
        }

        /**
         * Width 2 gives offsets -1 and 0 (w - 1), so the tunnel leans toward negative X/Z. Width 3
         * gives -1, 0, 1 and is centred.
         */
        fun tunnelWidth(level: Int): Int = when (level) {
            1, 2 -> 1
            3, 4 -> 2
            else -> 3 // L5: 3-wide corridor
        }
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Night vision / mole sight is always active regardless of toggle state
        player.m_7292_(MobEffectInstance(MobEffects.f_19611_, 300, 0, false, false, false))
        
        // Run the toggle logic
        super.tick(player, level)
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        // World game time is stored so onActiveTick can measure elapsed ticks across saves.
        val startTick = player.m_284548_().m_46467_()
        player.persistentData.m_128356_(START_TICK_KEY, startTick)
        player.m_213846_(Component.m_237113_("§2Mole activated."))
        return true
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {
        player.persistentData.m_128473_(START_TICK_KEY)
        player.m_213846_(Component.m_237113_("§2Mole deactivated."))
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val currentTick = player.m_284548_().m_46467_()
        val startTick = player.persistentData.m_128454_(START_TICK_KEY)
        val elapsed = currentTick - startTick

        // Auto-deactivate when max duration is reached
        if (elapsed > maxDurationTicks(level)) {
            // Clears the start-tick key and sends the deactivation message before the active flag
            // is dropped and the cooldown starts. The return skips regen and digging on this tick.
            onToggleOff(player, level)
            setActive(player, false)
            setCooldown(player, "${id.m_135815_()}_toggle", getCooldownDuration(player, level))
            player.m_213846_(Component.m_237113_("§cMole time limit reached."))
            return
        }

        // L3+: regeneration (amp 0 at L3, 1 at L4, 2 at L5) while digging — 2.5 s duration
        if (level >= 3) {
            // L3 gives amp 0, L4 gives 1, L5 gives 2. The effect is reapplied on any active tick
            // where it has run out, not only on dig ticks.
            val regenAmp = if (level >= 5) 2 else if (level >= 4) 1 else 0
            if (!player.hasEffect(MobEffects.f_19605_)) {
                player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 50, regenAmp, false, false, false))
            }
            // Food restore: +1 every 100 ticks at L3, every 60 at L4, every 20 at L5
            val hungerInterval = if (level >= 5) 20L else if (level >= 4) 60L else 100L
            // Only adds when below 20, so the value never goes above 20.
            if (currentTick % hungerInterval == 0L && player.m_36324_().m_38702_() < 20) {
                player.m_36324_().m_38705_(player.m_36324_().m_38702_() + 1)
            }
        }

        // Only dig on the break-interval cadence
        val interval = breakIntervalTicks(level)
        // The cadence follows world time, not elapsed time, so the first dig can come up to
        // interval-1 ticks after activation.
        if (currentTick % interval != 0L) return

        val serverLevel = player.m_284548_()
        val playerPos = player.m_20183_()
        val width = tunnelWidth(level)

        if (player.m_6047_()) {
            // Sneaking — dig straight down
            player.m_7292_(MobEffectInstance(MobEffects.f_19591_, 25, 0, false, false, false))
            digDown(player, serverLevel, playerPos, width, level)
        } else {
            // Otherwise — dig a tunnel in the facing direction
            val tunnelHeight = if (level >= 5) 3 else 2
            digForward(player, serverLevel, playerPos, width, tunnelHeight, level)
        }
    }

    // ------------------------------------------------------------------
    // Digging helpers
    // ------------------------------------------------------------------

    private fun digDown(
        player: ServerPlayer,
        level: ServerLevel,
        playerPos: BlockPos,
        width: Int,
        powerLevel: Int
    ) {
        // Digs one layer only, directly under the feet. Width 2 covers x-1..x and z-1..z.
        val belowY = playerPos.m_123342_() - 1
        // Dig a width×width slab beneath the player's feet
        for (ox in 0 until width) {
            for (oz in 0 until width) {
                val xOffset = ox - width / 2
                val zOffset = oz - width / 2
                val pos = BlockPos(playerPos.m_123341_() + xOffset, belowY, playerPos.m_123343_() + zOffset)
                breakBlock(player, level, pos, powerLevel)
            }
        }
    }

    private fun digForward(
        player: ServerPlayer,
        level: ServerLevel,
        playerPos: BlockPos,
        width: Int,
        height: Int,
        powerLevel: Int
    ) {
        // Determine dominant horizontal facing direction
        val yawRad = Math.toRadians(player.m_146908_().toDouble())
        val sinYaw = sin(yawRad)
        val cosYaw = cos(yawRad)
        // Picks the axis with the larger component. Yaw 90 gives sin = 1, so dominantX = -1. At an
        // exact 45° tie the Z axis wins because the comparison is strict.
        val (dominantX, dominantZ) = if (abs(sinYaw) > abs(cosYaw)) {
            Pair((-sinYaw.sign).toInt(), 0)
        } else {
            Pair(0, cosYaw.sign.toInt())
        }

        // Breaks one slice exactly one block ahead, from foot level up to height-1, spread across
        // the axis perpendicular to facing.
        for (w in 0 until width) {
            val widthOffset = w - width / 2
            for (h in 0 until height) {
                val pos = if (dominantX != 0) {
                    BlockPos(
                        playerPos.m_123341_() + dominantX,
                        playerPos.m_123342_() + h,
                        playerPos.m_123343_() + widthOffset
                    )
                } else {
                    BlockPos(
                        playerPos.m_123341_() + widthOffset,
                        playerPos.m_123342_() + h,
                        playerPos.m_123343_() + dominantZ
                    )
                }
                breakBlock(player, level, pos, powerLevel)
            }
        }
    }

    private fun breakBlock(player: ServerPlayer, level: ServerLevel, pos: BlockPos, powerLevel: Int) {
        val state = level.m_8055_(pos)
        if (state.m_60795_()) return // already air

        // L5 ore retention: if holding a block matching this ore type, give the block item
        if (powerLevel >= 5) {
            val heldItem = player.m_21205_()
            if (!heldItem.m_41619_() && isMatchingOre(state, heldItem)) {
                val drop = ItemStack(state.m_60734_().m_5456_(), 1)
                if (!drop.m_41619_()) {
                    // The stack goes to m_36176_ only when m_36356_ returns false.
                    if (!player.m_36356_(drop)) {
                        player.m_36176_(drop, false)
                    }
                    // Remove the block without natural drops
                    level.m_7471_(pos, false)
                    return
                }
            }
        }

        // Only break blocks within the allowed terrain list
        if (!isNaturalTerrain(state, powerLevel)) return

        // Destroy the block without drops
        level.m_46961_(pos, false)
    }

    /**
     * The gated blocks are checked first, so below level 3 they return false even if they also
     * carry a tag in the general list.
     */
    private fun isNaturalTerrain(state: net.minecraft.world.level.block.state.BlockState, powerLevel: Int): Boolean {
        // These blocks require level 3+
        if (state.m_204336_(BlockTags.f_144267_) ||
            state.m_60713_(Blocks.f_152551_) ||
            state.m_60713_(Blocks.f_152496_)) return powerLevel >= 3

        return (state.m_204336_(BlockTags.f_144274_)
            || state.m_204336_(BlockTags.f_13029_)
            || state.m_204336_(BlockTags.f_144266_)
            || state.m_60713_(Blocks.f_49994_)
            || state.m_60713_(Blocks.f_50652_)
            || state.m_60713_(Blocks.f_50079_)
            || state.m_60713_(Blocks.f_50129_)
            || state.m_60713_(Blocks.f_50062_)
            || state.m_60713_(Blocks.f_220864_)
            || state.m_204336_(BlockTags.f_144262_)
            || state.m_204336_(BlockTags.f_144258_)
            || state.m_204336_(BlockTags.f_13043_)
            || state.m_204336_(BlockTags.f_144259_)
            || state.m_204336_(BlockTags.f_144263_)
            || state.m_204336_(BlockTags.f_144261_)
            || state.m_204336_(BlockTags.f_144260_)
            || state.m_204336_(BlockTags.f_144264_))
    }

    /**
     * Matches only when the held item's block and the target share one of these eight tags. All
     * eight also appear in isNaturalTerrain's list.
     */
    private fun isMatchingOre(
        state: net.minecraft.world.level.block.state.BlockState,
        heldItem: net.minecraft.world.item.ItemStack
    ): Boolean {
        val oreTags = listOf(
            BlockTags.f_144258_,
            BlockTags.f_13043_,
            BlockTags.f_144259_,
            BlockTags.f_144263_,
            BlockTags.f_144261_,
            BlockTags.f_144260_,
            BlockTags.f_144262_,
            BlockTags.f_144264_
        )
        // Check if the held item corresponds to a block in one of the ore tags that this block also has
        val heldBlock = Block.m_49814_(heldItem.m_41720_())
        // Held items that resolve to Blocks.f_50016_ never match.
        if (heldBlock == Blocks.f_50016_) return false
        return oreTags.any { tag ->
            state.m_204336_(tag) && heldBlock.m_49966_().m_204336_(tag)
        }
    }
}
