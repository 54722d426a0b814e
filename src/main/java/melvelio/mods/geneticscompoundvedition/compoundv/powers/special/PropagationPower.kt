/*
 * Turns blocks around a player into a mode-specific block. The conversion spreads outward as a
 * breadth-first search whose sphere grows with time, applies mode effects to nearby living
 * entities, and later writes the recorded original states back. Each player's on/off flag, mode
 * index and timestamps live in power data through the base class. The spread queue, visited set,
 * original-state map and dimension key live in shared companion maps keyed by UUID. onActivate
 * routes a press to cycling the mode, starting or stopping, and tick drives spreading, reseeding,
 * range reverts, hunger drain, effects, particles and the action bar on game-time intervals.
 * Stopping schedules a delayed revert that tick carries out, while onDeactivate reverts at once.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.AbstractPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB

/**
 * Propagation — Tier [PowerTier.A]
 *
 * Max radius: L1=5, L2=8, L3=12, L4=16, L5=20  (grows 1m/sec from 3m)
 * Activation is free (cooldown only).
 */
class PropagationPower : AbstractPower() {

    /**
     * The string keys name per-player entries in the base class's power data, so two players never
     * share flags or timestamps; only the four maps below are shared state outside that store.
     */
    companion object {
        private const val ACTIVE_KEY    = "_prop_active"
        private const val MODE_KEY      = "_prop_mode"
        private const val REVERT_AT_KEY = "_prop_revert_at"
        private const val CD_KEY        = "_prop_cd"
        private const val START_MS_KEY  = "_prop_start_ms"
        private const val MIN_RADIUS    = 3.0   // starting radius at activation
        /**
         * Hard cap on entries in a player's convertedBlocks map. spreadBFS stops converting once
         * it is reached, even if the radius could still grow.
         */
        const val MAX_BLOCKS = 1000

        /**
         * These maps are shared by all instances and keyed by player UUID. seedSpread (from
         * startPropagation or a dimension change in tick) creates all four together and
         * cleanupMaps removes them together. Positions are stored as m_121878_ longs, and
         * convertedBlocks maps each one to its pre-conversion state.
         */
        val spreadQueues      = mutableMapOf<UUID, ArrayDeque<BlockPos>>()
        val visitedPositions  = mutableMapOf<UUID, MutableSet<Long>>()
        val convertedBlocks   = mutableMapOf<UUID, MutableMap<Long, BlockState>>()
        // Track which dimension each player's propagation is active in
        val blockDimensions   = mutableMapOf<UUID, ResourceKey<Level>>()
    }

    // ── Modes ─────────────────────────────────────────────────────────────────

    enum class Mode(
        val label: String,
        val minLevel: Int,
        val zoneBased: Boolean,
        val blockFactory: () -> BlockState
    ) {
        /**
         * The index of each entry in declaration order is what MODE_KEY stores, so reordering or
         * inserting entries changes which mode a saved index selects. Zone-based modes hit
         * entities anywhere inside the sphere; the others only hit entities standing on or in a
         * converted block.
         */
        MAGMA     ("§cMagma",      1, false, { Blocks.f_50450_.m_49966_() }),
        FROST     ("§bFrost",      1, false, { Blocks.f_50568_.m_49966_() }),
        SOUL      ("§5Soul",       2, false, { Blocks.f_50135_.m_49966_() }),
        BLINDNESS ("§8Blindness",  3, true,  { Blocks.f_152597_.m_49966_() }),
        FREEZE    ("§9Freeze",     4, true,  { Blocks.f_50354_.m_49966_() }),
        SICKNESS  ("§2Sickness",   5, true,  { Blocks.f_50451_.m_49966_() })
    }

    override val id          = OtherUtil.modResource("propagation")
    override val displayName = Component.m_237113_("Propagation")
    override val description = listOf(
        Component.m_237113_("§6Special Power — Tier A"),
        Component.m_237113_("Corrupt blocks in a growing sphere; immune to your own mode's effects"),
        Component.m_237113_("Power: toggle on/off  •  Crouch + Power: cycle mode"),
        Component.m_237113_("§cMagma§r/§bFrost§r (L1) · §5Soul§r (L2) · §8Blindness§r (L3) · §9Freeze§r (L4) · §2Sickness§r (L5)"),
        Component.m_237113_("Sphere grows 1m/sec up to 5–20m (by level) • Blocks revert on deactivation")
    )
    override val icon        = OtherUtil.modResource("textures/power/propagation.png")
    override val category    = PowerCategory.SPECIAL
    override val tier        = PowerTier.A
    /**
     * Every per-level table below covers levels 1 to 5 and falls back to the level-1 value for
     * anything else, including 0.
     */
    override val maxLevel    = 5

    /**
     * Upper bound for getCurrentRadius; an out-of-range level gets 5.0, the same as level 1.
     */
    private fun getMaxRadius(level: Int) = when (level) {
        1 -> 5.0;  2 -> 8.0;  3 -> 12.0;  4 -> 16.0;  5 -> 20.0
        else -> 5.0
    }

    /** Current spread radius — grows 1m/sec from MIN_RADIUS. */
    private fun getCurrentRadius(player: ServerPlayer, level: Int): Double {
        // START_MS_KEY is 0 whenever propagation is off (set by stopPropagation and onDeactivate),
        // which pins the radius to MIN_RADIUS.
        val startMs = getPowerDataLong(player, START_MS_KEY)
        if (startMs == 0L) return MIN_RADIUS
        // Worked example: 4 s after start the radius is 3.0 + 4.0 = 7.0; at level 1 that is capped
        // to 5.0, while at level 2 it stays 7.0 until it reaches 8.0 after 5 s.
        val elapsedSec = (System.currentTimeMillis() - startMs) / 1000.0
        return (MIN_RADIUS + elapsedSec).coerceAtMost(getMaxRadius(level))
    }

    /**
     * Number of queue pops per tick, not blocks converted. Pops that land outside the radius or on
     * unconvertible blocks still use up this budget.
     */
    private fun getSpreadPerTick(level: Int) = when (level) {
        1 -> 10;  2 -> 14;  3 -> 18;  4 -> 24;  5 -> 30
        else -> 10
    }

    /**
     * Seconds between stopPropagation and the scheduled revert in tick; for example, level 3 sets
     * the revert time to now + 45,000 ms.
     */
    private fun getRevertDelaySec(level: Int) = when (level) {
        1 -> 20;  2 -> 30;  3 -> 45;  4 -> 65;  5 -> 90
        else -> 20
    }

    /** Hunger drain every N ticks */
    private fun getHungerDrainInterval(level: Int) = when (level) {
        // Interval in game ticks, so higher levels drain more slowly. Level 1 takes one point
        // every 20 ticks, level 5 every 80.
        1 -> 20L;  2 -> 30L;  3 -> 40L;  4 -> 60L;  5 -> 80L
        else -> 20L
    }

    /**
     * Durations in ticks, all longer than the 40-tick period of applyModeEffects. An entity that
     * stays in range therefore has its effects renewed before they expire.
     */
    private fun getEffectDurationTicks(level: Int) = when (level) {
        1 -> 100;  2 -> 140;  3 -> 180;  4 -> 360;  5 -> 500
        else -> 100
    }

    // ── Activation ────────────────────────────────────────────────────────────

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Milliseconds, matching the /1000 in canActivate's message. Only stopPropagation applies this
     * cooldown; onDeactivate and cycling do not.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 120_000L;  2 -> 90_000L;  3 -> 60_000L;  4 -> 40_000L;  5 -> 20_000L
        else -> 120_000L
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        val active = getPowerDataBoolean(player, ACTIVE_KEY)
        // Together with the next line, any press while active or while player.m_6047_() is true
        // succeeds. Stopping and mode cycling therefore ignore both the cooldown and the mode's
        // level requirement.
        if (player.m_6047_() && !active) return PowerActivationResult.Success
        if (active) return PowerActivationResult.Success
        if (isOnCooldown(player, CD_KEY)) {
            val remaining = getRemainingCooldown(player, CD_KEY) / 1000
            return PowerActivationResult.Failure(
                Component.m_237113_("§7Propagation cooldown: ${remaining}s")
            )
        }
        // Reached only when starting a new session. A mode chosen earlier at a higher level is
        // refused here rather than silently replaced.
        val mode = getCurrentMode(player)
        if (mode.minLevel > level)
            return PowerActivationResult.Failure(
                Component.m_237113_("§7Mode ${mode.label}§7 requires level ${mode.minLevel}")
            )
        return PowerActivationResult.Success
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // The check repeats canActivate so a direct call to onActivate still reports the failure
        // message. The cast holds because a non-success result is assumed to be Failure.
        val check = canActivate(player, level)
        if (!check.isSuccess) {
            player.m_213846_((check as PowerActivationResult.Failure).reason)
            return false
        }
        val active = getPowerDataBoolean(player, ACTIVE_KEY)
        // The branch order mirrors canActivate. A player.m_6047_() press while active falls
        // through to the stop branch, because the first condition requires the power to be
        // inactive.
        return when {
            player.m_6047_() && !active -> cycleMode(player, level)
            active                      -> stopPropagation(player, level)
            else                        -> startPropagation(player, level)
        }
    }

    /**
     * Unlike stopPropagation, this restores blocks immediately and clears any pending scheduled
     * revert, so nothing is left for tick to do.
     */
    override fun onDeactivate(player: ServerPlayer, level: Int) {
        setPowerData(player, ACTIVE_KEY, false)
        setPowerData(player, START_MS_KEY, 0L)
        revertBlocks(player)
        setPowerData(player, REVERT_AT_KEY, 0L)
    }

    private fun cycleMode(player: ServerPlayer, level: Int): Boolean {
        val modes = Mode.values()
        // Worked example at level 2 with SOUL (index 2) selected: index 3 and 4 need levels 3 and
        // 4, and index 5 needs level 5. All three are skipped, so the loop wraps to MAGMA at index
        // 0.
        var next  = (getPowerDataInt(player, MODE_KEY) + 1) % modes.size
        var tries = 0
        // tries caps the scan at one full lap. If no mode qualifies (level below 1), the loop ends
        // and stores whatever index it stopped on.
        while (modes[next].minLevel > level && tries < modes.size) {
            next = (next + 1) % modes.size; tries++
        }
        setPowerData(player, MODE_KEY, next)
        player.m_213846_(Component.m_237113_("§6[Propagation] Mode: ${modes[next].label}"))
        return true
    }

    /** Starts the four spread maps afresh at the player's feet, in the player's dimension. */
    private fun seedSpread(player: ServerPlayer, serverLevel: ServerLevel) {
        val uuid     = player.m_20148_()
        // The player's position is converted to a block position, and that block becomes the
        // single root of the new search.
        val startPos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_())
        spreadQueues[uuid]     = ArrayDeque<BlockPos>().also { it.add(startPos) }
        // The seed is marked visited up front so its own neighbors cannot queue it a second time.
        visitedPositions[uuid] = mutableSetOf(startPos.m_121878_())
        convertedBlocks[uuid]  = mutableMapOf()
        // Record which dimension we're in
        blockDimensions[uuid]  = serverLevel.m_46472_()
    }

    private fun startPropagation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_284548_()

        // Revert any leftover blocks from previous session
        revertBlocks(player)
        setPowerData(player, REVERT_AT_KEY, 0L)

        seedSpread(player, serverLevel)

        // START_MS_KEY restarts the radius growth at MIN_RADIUS. REVERT_AT_KEY is zeroed so a
        // pending scheduled revert cannot fire on the new session's blocks.
        val now = System.currentTimeMillis()
        setPowerData(player, ACTIVE_KEY,    true)
        setPowerData(player, REVERT_AT_KEY, 0L)
        setPowerData(player, START_MS_KEY,  now)

        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
            SoundSource.PLAYERS, 0.7f, 1.3f)
        player.m_213846_(
            Component.m_237113_("§6[Propagation] ${getCurrentMode(player).label}§6 spreading! (max r=${getMaxRadius(level).toInt()}m)")
        )
        // One experience point per start; tick grants another once per 20 game ticks while active.
        grantXP(player, 1)
        return true
    }

    private fun stopPropagation(player: ServerPlayer, level: Int): Boolean {
        setPowerData(player, ACTIVE_KEY,    false)
        setPowerData(player, START_MS_KEY,  0L)
        // The maps are left intact, so converted blocks stay in place until tick reaches this time
        // and calls revertBlocks.
        setPowerData(player, REVERT_AT_KEY, System.currentTimeMillis() + getRevertDelaySec(level) * 1000L)
        setCooldown(player, CD_KEY, getCooldownDuration(player, level))
        player.m_213846_(
            Component.m_237113_("§7[Propagation] Stopped — reverting in §e${getRevertDelaySec(level)}s")
        )
        return true
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    override fun tick(player: ServerPlayer, level: Int) {
        val active   = getPowerDataBoolean(player, ACTIVE_KEY)
        // REVERT_AT_KEY is nonzero only between stopPropagation and the scheduled revert, or after
        // startPropagation or onDeactivate reset it.
        val revertAt = getPowerDataLong(player, REVERT_AT_KEY)
        val now      = System.currentTimeMillis()

        // Scheduled revert after stopping
        if (!active && revertAt > 0 && now >= revertAt) {
            revertBlocks(player)
            setPowerData(player, REVERT_AT_KEY, 0L)
            return
        }
        if (!active) return

        val serverLevel = player.m_284548_()
        val gameTime    = player.m_9236_().m_46467_()

        // After a dimension change, restore the old dimension's blocks and restart the spread here
        val uuid        = player.m_20148_()
        // This also fires when the player's map entry is missing (null never equals a real key).
        // In that case revertBlocks just cleans up and a fresh spread is seeded at the player's
        // feet.
        if (blockDimensions[uuid] != serverLevel.m_46472_()) {
            revertBlocks(player)
            seedSpread(player, serverLevel)
        }

        // Magma mode: extinguish the player and keep fire resistance up every tick
        if (getCurrentMode(player) == Mode.MAGMA) {
            player.m_20095_()
            player.m_7292_(MobEffectInstance(MobEffects.f_19607_, 40, 0, false, false, true))
        }

        // BFS spread (uses dynamic radius)
        spreadBFS(player, serverLevel, level)

        // Re-seed around player every 5 ticks (handles fast movement)
        if (gameTime % 5 == 0L) reseedFromPlayer(player)

        // Revert blocks that are too far from player
        if (gameTime % 20 == 0L) revertOutOfRangeBlocks(player, serverLevel, level)

        // Hunger drain
        val drainInterval = getHungerDrainInterval(level)
        // The drain is skipped while player.m_150110_().f_35937_ is true, and the whole check
        // happens only on ticks divisible by the level's interval.
        if (gameTime % drainInterval == 0L && !player.m_150110_().f_35937_) {
            // A value of 1 or less is never decremented. Propagation stops instead, which also
            // starts the cooldown and schedules the revert.
            if (player.m_36324_().m_38702_() <= 1) {
                stopPropagation(player, level)
                player.m_213846_(Component.m_237113_("§c[Propagation] Not enough hunger!"))
                // Returning here skips the effects, particles and action bar, since the power is
                // now inactive.
                return
            }
            player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
        }

        // Mode effects every 2s
        if (gameTime % 40 == 0L) applyModeEffects(player, serverLevel, level)

        // Particles every 0.5s
        if (gameTime % 10 == 0L) spawnParticles(player, serverLevel, level)

        // Action bar every 1s
        if (gameTime % 20 == 0L) {
            val mode       = getCurrentMode(player)
            // Counts blocks currently converted, not blocks visited. The number drops whenever
            // revertOutOfRangeBlocks restores blocks.
            val count      = convertedBlocks[player.m_20148_()]?.size ?: 0
            val curR       = getCurrentRadius(player, level)
            val maxR       = getMaxRadius(level)
            player.m_5661_(
                Component.m_237113_("§6[Propagation] ${mode.label}§6 | r=§e${String.format("%.1f", curR)}m§6→§e${maxR.toInt()}m§6 | §e${count}§6 blocks"), true
            )
            grantXP(player, 1)
        }
    }

    // ── BFS Block Spread ──────────────────────────────────────────────────────

    private fun spreadBFS(player: ServerPlayer, serverLevel: ServerLevel, level: Int) {
        val uuid      = player.m_20148_()
        val queue     = spreadQueues[uuid]       ?: return
        val visited   = visitedPositions[uuid]   ?: return
        val converted = convertedBlocks[uuid]    ?: return
        // At the cap, the whole tick is skipped. The radius keeps growing, but nothing more
        // converts until range reverts free entries.
        if (converted.size >= MAX_BLOCKS) return

        val mode        = getCurrentMode(player)
        // The target state is built from the mode current at this tick. Cycling the mode
        // mid-session changes only blocks converted afterwards, while already converted blocks
        // keep their earlier replacement.
        val targetState = mode.blockFactory()
        val currentR    = getCurrentRadius(player, level)
        val radiusSq    = currentR * currentR
        // Distances use block centers (+0.5) against the player's exact position. A block 3.6 m
        // away by that measure is skipped while the radius is 3.0 and accepted once it reaches
        // 3.6.
        val center      = player.m_20182_()
        val perTick     = getSpreadPerTick(level)
        var processed   = 0

        while (queue.isNotEmpty() && processed < perTick && converted.size < MAX_BLOCKS) {
            val pos = queue.removeFirst(); processed++

            val dx = pos.m_123341_() + 0.5 - center.f_82479_
            val dy = pos.m_123342_() + 0.5 - center.f_82480_
            val dz = pos.m_123343_() + 0.5 - center.f_82481_
            // A position popped beyond the radius goes back to the end of the queue and stays in
            // visited, so it is tried again as the radius grows and its neighbors do not queue it
            // twice.
            if (dx*dx + dy*dy + dz*dz > radiusSq) { queue.addLast(pos); continue }

            val state = serverLevel.m_8055_(pos)
            if (canConvert(state, serverLevel, pos)) {
                // The state read before overwriting is what revertBlocks and
                // revertOutOfRangeBlocks later write back. canConvert rejects the six mode blocks,
                // so a revisited converted position can never overwrite its stored original with a
                // mode block.
                converted[pos.m_121878_()] = state
                serverLevel.m_7731_(pos, targetState, 2)
            }

            // Neighbors are queued whether or not this block converted, so the search also passes
            // through air and immune blocks to reach convertible ones beyond them.
            for (dir in Direction.values()) {
                val neighbor = pos.m_121945_(dir)
                val neighborKey = neighbor.m_121878_()
                // Positions are marked visited when enqueued, not when processed. Each position
                // therefore sits in the queue at most once through this path.
                if (neighborKey !in visited) { visited.add(neighborKey); queue.addLast(neighbor) }
            }
        }
    }

    /**
     * Re-queues the unconverted positions of the 3x3x3 cube around the player.
     * This allows the spread to close gaps caused by fast movement.
     */
    private fun reseedFromPlayer(player: ServerPlayer) {
        val uuid      = player.m_20148_()
        val queue     = spreadQueues[uuid]   ?: return
        val visited   = visitedPositions[uuid] ?: return
        val converted = convertedBlocks[uuid]  ?: return
        val origin    = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_())
        // Covers 27 positions. Each unconverted one is removed from visited and pushed to the
        // front, so it is processed before the older backlog on the next spread.
        for (dy in -1..1) for (dx in -1..1) for (dz in -1..1) {
            val seed = origin.m_7918_(dx, dy, dz)
            val seedKey   = seed.m_121878_()
            // Converted positions are left out. Re-queueing them would only spend spreadBFS
            // budget, because canConvert rejects mode blocks.
            if (seedKey !in converted) { visited.remove(seedKey); queue.addFirst(seed) }
        }
    }

    /**
     * Revert blocks that are outside of the current radius + a buffer.
     * This prevents blocks staying corrupted after a player moves away.
     */
    private fun revertOutOfRangeBlocks(player: ServerPlayer, serverLevel: ServerLevel, level: Int) {
        val uuid      = player.m_20148_()
        val converted = convertedBlocks[uuid] ?: return
        val visited   = visitedPositions[uuid] ?: return
        val currentR  = getCurrentRadius(player, level)
        val revertR   = currentR + 2.0   // 2m buffer before reverting
        val revertSq  = revertR * revertR
        val center    = player.m_20182_()

        // Matching keys are collected first and removed in a second loop, because removing from
        // the map while iterating its keys would break the iteration.
        val toRemove = converted.keys.filter { longPos ->
            val pos = BlockPos.m_122022_(longPos)
            val dx  = pos.m_123341_() + 0.5 - center.f_82479_
            val dy  = pos.m_123342_() + 0.5 - center.f_82480_
            val dz  = pos.m_123343_() + 0.5 - center.f_82481_
            dx*dx + dy*dy + dz*dz > revertSq
        }
        for (longPos in toRemove) {
            val original = converted.remove(longPos) ?: continue
            // Dropping the key from visited lets the spread queue and convert this position again
            // if the player comes back within range.
            visited.remove(longPos)
            serverLevel.m_7731_(BlockPos.m_122022_(longPos), original, 2)
        }
    }

    /** Whether a block may be converted: solid, no block entity, not immune, and next to air. */
    private fun canConvert(state: BlockState, serverLevel: ServerLevel, pos: BlockPos): Boolean {
        // The cheapest checks on the block's own state come first. The six neighbor reads happen
        // only for candidates that pass everything else.
        if (state.m_60795_()) return false
        if (!state.m_60819_().m_76178_()) return false
        if (state.m_155947_()) return false
        val b = state.m_60734_()
        // Immune list — cannot convert
        if (b == Blocks.f_50125_ || b == Blocks.f_50127_ || b == Blocks.f_152499_)  return false
        if (b == Blocks.f_50752_ || b == Blocks.f_50375_ || b == Blocks.f_50142_
            || b == Blocks.f_50257_ || b == Blocks.f_50258_ || b == Blocks.f_50446_) return false
        // Blocks already placed by any mode
        if (b == Blocks.f_50450_ || b == Blocks.f_50568_ || b == Blocks.f_50135_
            || b == Blocks.f_152597_ || b == Blocks.f_50354_ || b == Blocks.f_50451_)   return false
        // The neighbor test uses the same m_60795_ check as the first line. It limits conversion
        // to exposed blocks rather than blocks buried in solid ground.
        val hasAirNeighbor = Direction.values().any { dir ->
            val neighbor = serverLevel.m_8055_(pos.m_121945_(dir))
            neighbor.m_60795_()
        }
        if (!hasAirNeighbor) return false
        return true
    }

    // ── Mode Effects ──────────────────────────────────────────────────────────

    private fun applyModeEffects(player: ServerPlayer, serverLevel: ServerLevel, level: Int) {
        val mode      = getCurrentMode(player)
        val converted = convertedBlocks[player.m_20148_()] ?: return
        val currentR  = getCurrentRadius(player, level)
        val duration  = getEffectDurationTicks(level)
        val center    = player.m_20182_()
        // The box's sides are 2r + 2 long and centered on the player, so it holds the whole sphere
        // plus a 1 m margin. Zone modes still filter by true distance below.
        val area      = AABB.m_165882_(center, currentR * 2 + 2, currentR * 2 + 2, currentR * 2 + 2)

        // The caster is excluded here, which is how the owner is spared their own mode's effects.
        val targets = serverLevel.m_6443_(LivingEntity::class.java, area) { e ->
            e != player && e.m_6084_()
        }

        for (entity in targets) {
            if (mode.zoneBased) {
                val distSq = entity.m_20182_().m_82557_(center)
                // Distance is measured to the entity's position, not its bounding box, so an
                // entity whose box pokes into the sphere is still missed while its position is
                // outside.
                if (distSq <= currentR * currentR) applyZoneEffect(mode, entity, duration)
            } else {
                // Subtracting 0.1 selects the block beneath an entity standing on a surface. For
                // example, an entity at y = 64.0 checks y = 63 below and y = 64 at its feet.
                val belowPos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.1, entity.m_20189_())
                val feetPos  = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                // Lookups use the same m_121878_ keys as the spread. An entity whose two positions
                // were never converted, or were already reverted, gets nothing.
                if (belowPos.m_121878_() !in converted && feetPos.m_121878_() !in converted) continue
                applyBlockEffect(mode, entity, level, duration)
            }
        }
    }

    private fun applyZoneEffect(mode: Mode, entity: LivingEntity, duration: Int) {
        when (mode) {
            Mode.BLINDNESS -> {
                entity.m_7292_(MobEffectInstance(MobEffects.f_19610_,  duration, 0, false, true, true))
                entity.m_7292_(MobEffectInstance(MobEffects.f_216964_, duration, 0, false, true, true))
            }
            Mode.FREEZE -> {
                entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, duration, 2, false, true, true))
                // The value is raised by 10 per call, which applyModeEffects makes once per 40
                // ticks, and is capped at entity.m_146891_() so it never exceeds that limit.
                entity.m_146917_((entity.m_146888_() + 10).coerceAtMost(entity.m_146891_()))
            }
            Mode.SICKNESS -> {
                entity.m_7292_(MobEffectInstance(MobEffects.f_19614_,  duration, 0, false, true, true))
                entity.m_7292_(MobEffectInstance(MobEffects.f_19604_,  duration, 0, false, true, true))
                entity.m_7292_(MobEffectInstance(MobEffects.f_19613_,  duration, 0, false, true, true))
            }
            else -> {}
        }
    }

    private fun applyBlockEffect(mode: Mode, entity: LivingEntity, level: Int, duration: Int) {
        when (mode) {
            // The argument grows with level: 3 at level 1, up to 7 at level 5.
            Mode.MAGMA -> entity.m_20254_(2 + level)
            Mode.FROST -> {
                entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, duration, 1, false, true, true))
                // Same pattern as FREEZE, but +20 per call and amplifier 1 instead of 2.
                entity.m_146917_((entity.m_146888_() + 20).coerceAtMost(entity.m_146891_()))
            }
            Mode.SOUL -> entity.m_7292_(MobEffectInstance(MobEffects.f_19615_, duration, 0, false, true, true))
            else -> {}
        }
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    private fun spawnParticles(player: ServerPlayer, serverLevel: ServerLevel, level: Int) {
        val mode    = getCurrentMode(player)
        val currentR = getCurrentRadius(player, level)
        val center  = player.m_20182_()
        val random  = serverLevel.f_46441_
        val pType   = getParticle(mode)

        if (mode.zoneBased) {
            // The range 0..5 is inclusive, so this spawns six particles. They are spread over a
            // disk of the current radius, with a vertical jitter of ±0.2 times the radius.
            for (i in 0..5) {
                val angle = random.m_188500_() * PI * 2
                val dist  = random.m_188500_() * currentR
                val px    = center.f_82479_ + cos(angle) * dist
                val pz    = center.f_82481_ + sin(angle) * dist
                val py    = center.f_82480_ + (random.m_188500_() - 0.5) * currentR * 0.4
                serverLevel.m_8767_(pType, px, py, pz, 1, 0.0, 0.0, 0.0, 0.05)
            }
        } else {
            val converted = convertedBlocks[player.m_20148_()] ?: return
            if (converted.isEmpty()) return
            // The keys are copied to a list to allow random index access. Up to four positions are
            // drawn with replacement, so the same block can be picked twice.
            val keys = converted.keys.toList()
            val count = 4.coerceAtMost(keys.size)
            for (i in 0 until count) {
                val pos = BlockPos.m_122022_(keys[random.m_188503_(keys.size)])
                serverLevel.m_8767_(pType, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 2, 0.3, 0.1, 0.3, 0.05)
            }
        }
    }

    /**
     * The when is exhaustive over Mode, so adding a mode without a particle fails to compile here.
     */
    private fun getParticle(mode: Mode): SimpleParticleType = when (mode) {
        Mode.BLINDNESS             -> ParticleTypes.f_123762_
        Mode.FREEZE, Mode.FROST    -> ParticleTypes.f_175821_
        Mode.SICKNESS              -> ParticleTypes.f_123757_
        Mode.MAGMA                 -> ParticleTypes.f_123744_
        Mode.SOUL                  -> ParticleTypes.f_123745_
    }

    // ── Block Revert ──────────────────────────────────────────────────────────

    /**
     * Revert blocks back to their original state.
     * Uses [blockDimensions] to look up the level across dimensions
     * (supports Nether, End, and any custom dimension).
     */
    private fun revertBlocks(player: ServerPlayer) {
        val uuid      = player.m_20148_()
        // Every early exit still clears all four maps, so a player never keeps stale queue or
        // visited data after a revert attempt.
        val converted = convertedBlocks[uuid] ?: run { cleanupMaps(uuid); return }
        if (converted.isEmpty()) { cleanupMaps(uuid); return }

        val dimKey      = blockDimensions[uuid] ?: run { cleanupMaps(uuid); return }
        val server      = player.f_8924_        ?: run { cleanupMaps(uuid); return }
        // The level is looked up from the stored key rather than the player's current level, so
        // originals go back into the dimension where they were recorded.
        val targetLevel = server.m_129880_(dimKey) ?: run { cleanupMaps(uuid); return }

        // Restores only what is still in the map. Positions already restored by
        // revertOutOfRangeBlocks were removed from it and are not written twice.
        for ((longPos, originalState) in converted) {
            targetLevel.m_7731_(BlockPos.m_122022_(longPos), originalState, 2)
        }
        targetLevel.m_5594_(null, BlockPos.m_274446_(player.m_20182_()), SoundEvents.f_11738_,
            SoundSource.PLAYERS, 0.7f, 1.3f)
        cleanupMaps(uuid)
    }

    private fun cleanupMaps(uuid: UUID) {
        // All four entries are removed together, the counterpart of seedSpread. spreadBFS and the
        // helpers return early when any entry is missing.
        convertedBlocks.remove(uuid)
        spreadQueues.remove(uuid)
        visitedPositions.remove(uuid)
        blockDimensions.remove(uuid)
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun getCurrentMode(player: ServerPlayer): Mode {
        val idx   = getPowerDataInt(player, MODE_KEY)
        val modes = Mode.values()
        // An index outside the enum's range, such as one left from a changed Mode list, falls back
        // to MAGMA rather than failing.
        return if (idx in modes.indices) modes[idx] else Mode.MAGMA
    }
    /**
     * Public read-only accessors for the persisted flag and the resolved mode; both read power
     * data without changing state.
     */
    fun isActive(player: ServerPlayer)      = getPowerDataBoolean(player, ACTIVE_KEY)
    fun currentMode(player: ServerPlayer)   = getCurrentMode(player)
    /**
     * Levels 1 to 4 map to 20, 40, 70 and 100; any other value, including 5 and 0, gets 150.
     */
    override fun getXPRequired(currentLevel: Int) = when (currentLevel) {
        1 -> 20; 2 -> 40; 3 -> 70; 4 -> 100; else -> 150
    }
}
