/*
 * Implements a toggled mobility power that places temporary glass under and in front of a player.
 * At level 1, turning it on places one 3x3 platform, records its positions in l1Platforms, sets
 * its own cooldown and reports that it did not stay on. From level 2 it stays on, and onActiveTick
 * enforces a level-based time limit, takes hunger, and fills a 3x3 layer below the player on each
 * tick. handleWallPlacement is a separate entry point, for level 2 and up, that builds a
 * three-high wall. Every placed block gets a task 300 ticks out through SchedulerExtensions that
 * swaps it for Blocks.f_50016_ if the spot still holds glass, and level 5 positions also sit in
 * trackedBlocks until then.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.util.RandomSource
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.StainedGlassBlock

/**
 * The companion maps are shared across the whole server and keyed by player UUID, so every
 * instance of the power reads and writes the same maps.
 */
class GlassPathPower : ToggledPower() {

    companion object {
        const val GLASS_COLOR_KEY = "_glass_color"
        /**
         * Holds the game time of a level 2+ activation; onActiveTick subtracts it from the current
         * time to apply getMaxDurationTicks.
         */
        private const val WALK_START_TICK_KEY = "_glass_walk_start"
        /**
         * START and STOP packets share this key, so the stop sent in onToggleOff matches the loop
         * that onToggleOn started.
         */
        private const val LOOP_KEY = "glass_path"
        private const val LOOP_VOLUME = 0.4f

        // Tracks all glass blocks placed by a player while walking (used at level 5)
        private val trackedBlocks = ConcurrentHashMap<UUID, CopyOnWriteArrayList<BlockPos>>()

        // Temporarily tracks L1 platform positions
        val l1Platforms = ConcurrentHashMap<UUID, MutableSet<BlockPos>>()

        /**
         * Used only for the rainbow pick; its 16 entries follow the same order as the 16 named
         * colors below.
         */
        private val STAINED_GLASS_BLOCKS = arrayOf(
            Blocks.f_50147_,
            Blocks.f_50148_,
            Blocks.f_50202_,
            Blocks.f_50203_,
            Blocks.f_50204_,
            Blocks.f_50205_,
            Blocks.f_50206_,
            Blocks.f_50207_,
            Blocks.f_50208_,
            Blocks.f_50209_,
            Blocks.f_50210_,
            Blocks.f_50211_,
            Blocks.f_50212_,
            Blocks.f_50213_,
            Blocks.f_50214_,
            Blocks.f_50215_,
        )

        /**
         * The match is exact and case-sensitive, so "Red" falls to Blocks.f_50058_. Rainbow draws
         * again on every call, so callers that resolve once per block get mixed colors, while
         * callers that resolve once per batch get a single color.
         */
        fun getGlassBlockForColor(colorName: String, random: RandomSource): Block {
            return when (colorName) {
                "white" -> Blocks.f_50147_
                "orange" -> Blocks.f_50148_
                "magenta" -> Blocks.f_50202_
                "light_blue" -> Blocks.f_50203_
                "yellow" -> Blocks.f_50204_
                "lime" -> Blocks.f_50205_
                "pink" -> Blocks.f_50206_
                "gray" -> Blocks.f_50207_
                "light_gray" -> Blocks.f_50208_
                "cyan" -> Blocks.f_50209_
                "purple" -> Blocks.f_50210_
                "blue" -> Blocks.f_50211_
                "brown" -> Blocks.f_50212_
                "green" -> Blocks.f_50213_
                "red" -> Blocks.f_50214_
                "black" -> Blocks.f_50215_
                "rainbow" -> STAINED_GLASS_BLOCKS[random.m_188503_(STAINED_GLASS_BLOCKS.size)]
                else -> Blocks.f_50058_
            }
        }

        /**
         * Returns without effect unless the player holds this power at level 2 or more. The
         * 2-point cost is taken before any placement, so it is spent even if no position passes
         * the m_60795_ check.
         */
        fun handleWallPlacement(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            if (!data.hasPower() || data.powerInstance !is GlassPathPower) return
            val level = data.powerLevel
            if (level < 2) return

            // Hunger cost for wall placement
            if (!player.m_150110_().f_35937_) {
                val hungerLevel = player.m_36324_().m_38702_()
                // At exactly 2 the wall is still allowed and the value drops to 0.
                if (hungerLevel < 2) {
                    player.m_213846_(Component.m_237113_("Not enough hunger to place wall!"))
                    return
                }
                player.m_36324_().m_38705_(hungerLevel - 2)
            }

            // Place a 1x3 wall in front of the player
            val facing = player.m_6350_()
            val serverLevel = player.m_284548_()
            // The base position is one step from the player's block along m_6350_(), and dy 0 to 2
            // offsets it through m_6630_.
            val pos = player.m_20183_().m_121945_(facing)
            // An empty or unknown name falls to the else branch of getGlassBlockForColor.
            val colorName = data.powerData.m_128461_(GLASS_COLOR_KEY)
            val random = serverLevel.f_46441_
            // Resolved once, so a rainbow wall comes out in one color.
            val block = getGlassBlockForColor(colorName, random)

            for (dy in 0..2) {
                val wallPos = pos.m_6630_(dy)
                // Positions that fail the check are left untouched and get no removal task.
                if (serverLevel.m_8055_(wallPos).m_60795_()) {
                    serverLevel.m_7731_(wallPos, block.m_49966_(), 3)
                    // Repeats the scheduleRemoval rule inline, because that method is private to
                    // instances and this companion function has no instance to call it on.
                    SchedulerExtensions.scheduleTaskInTicks(serverLevel, 300) {
                        val state = serverLevel.m_8055_(wallPos)
                        if (state.m_60734_() == block || state.m_60713_(Blocks.f_50058_) || state.m_60734_() is StainedGlassBlock) {
                            serverLevel.m_7731_(wallPos, Blocks.f_50016_.m_49966_(), 3)
                        }
                    }
                }
            }
        }
    }

    override val id = OtherUtil.modResource("glass_path")
    override val displayName = Component.m_237113_("Glass Path")
    override val description = listOf(
        Component.m_237113_("Place glass platforms under your feet while airborne"),
        Component.m_237113_("Use /compoundv glasscolor to change color (level 4+)"),
    )
    override val icon = OtherUtil.modResource("textures/power/glass_path.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.B
    override val maxLevel = 5

    /**
     * Any level outside 1 to 4, including 5, falls to 180.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 20
        2 -> 50
        3 -> 90
        4 -> 130
        else -> 180
    }

    /**
     * Active ticking earns nothing here; instead onActiveTick grants 1 XP whenever the game time
     * is a multiple of 100.
     */
    override fun getXPGain(context: PowerUsageContext): Int = when (context.actionType) {
        "tick_active" -> 0
        else -> super.getXPGain(context)
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Only the instant level 1 platform costs PowerCost(4); higher levels pay in hunger while
        // active.
        return if (level == 1) PowerCost(4) else PowerCost()
    }

    /**
     * Values are milliseconds: onToggleOn divides by 1000 for its message, so level 1 shows
     * "Cooldown: 20s".
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 20000L
        2 -> 17000L
        3 -> 14000L
        4 -> 10000L
        else -> 5000L
    }

    override fun canToggleOnCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        return PowerActivationResult.Success
    }

    /**
     * At level 1 the cooldown is set here under the same "<path>_toggle" key that onActiveTick
     * uses for its shutdowns.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        if (level == 1) {
            // L1: instant platform
            placeL1Platform(player)
            grantXP(player, 1)
            val cd = getCooldownDuration(player, 1) / 1000
            setCooldown(player, "${id.m_135815_()}_toggle", getCooldownDuration(player, 1))
            player.m_213846_(Component.m_237113_("§aGlass platform placed! §7Cooldown: ${cd}s"))
            return false // never stays toggled
        }

        // L2+: record start tick for duration tracking
        setPowerData(player, WALK_START_TICK_KEY, player.m_284548_().m_46467_())
        player.m_213846_(Component.m_237113_("Glass Path activated"))

        // Start the looping sound (L2+ only)
        val uuid = player.m_20148_()
        // Sent to the player and to those tracking them, with the sound's registry name as a
        // string.
        val start = LoopingSoundPacket(
            uuid, LOOP_KEY,
            BuiltInRegistries.f_256894_.m_7981_(ModSounds.GLASSMAKER.get()).toString(),
            LoopingSoundPacket.Action.START,
            LOOP_VOLUME, 1f
        )
        start.messageTrackingAndSelf(player)
        return true
    }

    /**
     * Resolves the block once, so the whole platform shares one color. Each placed spot gets two
     * 300-tick tasks: one removes the block, and one drops the spot from l1Platforms.
     */
    private fun placeL1Platform(player: ServerPlayer) {
        val level = player.m_284548_()
        val center = player.m_20183_().m_7495_()
        val block = getGlassBlock(player)
        val placed = mutableListOf<BlockPos>()
        for (dx in -1..1) {
            for (dz in -1..1) {
                val pos = center.m_7918_(dx, 0, dz)
                val state = level.m_8055_(pos)
                if (state.m_60795_()) {
                    level.m_7731_(pos, block.m_49966_(), 3)
                    placed.add(pos)
                    scheduleRemoval(pos, block, level, 300)
                    // Drop the position from the L1 platform set once it expires
                    SchedulerExtensions.scheduleTaskInTicks(level, 300) {
                        l1Platforms[player.m_20148_()]?.remove(pos)
                    }
                }
            }
        }
        // The set is concurrent because scheduled tasks remove from it. Once every spot expires,
        // an empty set stays in the map under the player's UUID.
        if (placed.isNotEmpty()) {
            l1Platforms.getOrPut(player.m_20148_()) { ConcurrentHashMap.newKeySet() }.addAll(placed)
            player.f_19789_ = 0f
        }
    }

    /**
     * Called once per position from onActiveTick, so a rainbow path mixes colors block by block.
     */
    private fun placeGlass(pos: BlockPos, player: ServerPlayer, level: Int, serverLevel: ServerLevel) {
        val block = getGlassBlock(player)
        serverLevel.m_7731_(pos, block.m_49966_(), 3)

        // Track blocks at level 5
        if (level >= 5) {
            trackedBlocks.getOrPut(player.m_20148_()) { CopyOnWriteArrayList() }.add(pos)
        }

        // Schedule removal using SchedulerExtensions.scheduleTaskInTicks
        scheduleRemoval(pos, block, serverLevel, 300)
        
        // Also remove from tracked blocks if applicable, after duration
        if (level >= 5) {
            SchedulerExtensions.scheduleTaskInTicks(serverLevel, 300) {
                trackedBlocks[player.m_20148_()]?.remove(pos)
            }
        }
    }

    /**
     * The check runs when the task fires and spares a spot that now holds some other block. Any
     * StainedGlassBlock counts, not only the block that was placed there.
     */
    private fun scheduleRemoval(pos: BlockPos, block: Block, serverLevel: ServerLevel, ticks: Int) {
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, ticks) {
            val state = serverLevel.m_8055_(pos)
            if (state.m_60734_() == block || state.m_60713_(Blocks.f_50058_) || state.m_60734_() is StainedGlassBlock) {
                serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
            }
        }
    }

    // Removes all tracked glass blocks for a player immediately
    private fun clearTrackedBlocks(player: ServerPlayer) {
        // The list is removed from the map first, so the per-position tasks queued by placeGlass
        // later find no entry and do nothing.
        val blocks = trackedBlocks.remove(player.m_20148_()) ?: return
        val level = player.m_284548_()
        for (pos in blocks) {
            val state = level.m_8055_(pos)
            if (state.m_60713_(Blocks.f_50058_) || state.m_60734_() is StainedGlassBlock) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
            }
        }
    }

    /**
     * An unset color reads as the empty default, which maps to Blocks.f_50058_.
     */
    private fun getGlassBlock(player: ServerPlayer): Block {
        val colorName = getPowerDataString(player, GLASS_COLOR_KEY, "")
        val random = player.m_284548_().f_46441_
        return getGlassBlockForColor(colorName, random)
    }

    /**
     * The STOP packet goes out only from level 2, matching where onToggleOn starts the loop.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        player.m_213846_(Component.m_237113_("Glass Path deactivated"))
        if (level >= 2) {
            val uuid = player.m_20148_()
            val stop = LoopingSoundPacket(
                uuid, LOOP_KEY,
                BuiltInRegistries.f_256894_.m_7981_(ModSounds.GLASSMAKER.get()).toString(),
                LoopingSoundPacket.Action.STOP,
                LOOP_VOLUME, 1f, 200L
            )
            stop.messageTrackingAndSelf(player)
        }
    }

    /**
     * The steps run in a fixed order: time limit, hunger, placement, then XP. Both shutdown
     * branches return before placing, and both start the same toggle cooldown.
     */
    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_284548_()
        val gameTime = serverLevel.m_46467_()

        // Duration check for L2-L4 (L5 is unlimited)
        val maxDuration = getMaxDurationTicks(level)
        // Example: at level 3, an activation at game time 1000 ends on the first tick at or after
        // 1400.
        if (maxDuration > 0) {
            val walkStart = getPowerDataLong(player, WALK_START_TICK_KEY, 0L)
            if (gameTime - walkStart >= maxDuration) {
                onToggleOff(player, level)
                setActive(player, false)
                val cdKey = "${id.m_135815_()}_toggle"
                setCooldown(player, cdKey, getCooldownDuration(player, level))
                return
            }
        }

        // Hunger drain for L2+: 1 food point per interval, faster at lower levels
        val ticks = when (level) {
            2 -> 10L
            3 -> 13L
            4 -> 20L
            else -> 40L
        }
        // The interval is measured on absolute game time, so the first drain can come sooner than
        // a full interval after activation.
        if (gameTime % ticks == 0L && !player.m_150110_().f_35937_) {
            // Zero is only checked on drain ticks, so placement goes on until the next interval
            // finds nothing left.
            if (player.m_36324_().m_38702_() <= 0) {
                onToggleOff(player, level)
                setActive(player, false)
                val cdKey = "${id.m_135815_()}_toggle"
                setCooldown(player, cdKey, getCooldownDuration(player, level))
                return
            }
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
        }

        // While player.m_20069_() is true, placement is skipped, but the time-limit and hunger
        // steps above still run.
        if (!player.m_20069_()) {
            val center = player.m_20183_().m_7495_()

            var placedAny = false
            for (dx in -1..1) {
                for (dz in -1..1) {
                    val pos = center.m_7918_(dx, 0, dz)
                    // Spots already holding glass fail this check, so they are neither placed
                    // again nor given a second removal task.
                    if (serverLevel.m_8055_(pos).m_60795_()) {
                        placeGlass(pos, player, level, serverLevel)
                        placedAny = true
                    }
                }
            }

            // Prevent fall damage
            if (placedAny) player.f_19789_ = 0f
        }

        if (gameTime % 100L == 0L) grantXP(player, 1)
    }

    /**
     * A non-positive value disables the limit in onActiveTick; level 5 and any level outside 2 to
     * 4 get -1.
     */
    private fun getMaxDurationTicks(level: Int): Long = when (level) {
        2 -> 300L
        3 -> 400L
        4 -> 600L
        else -> -1L
    }
}
