/*
 * Runs a toggled power that copies the area around a player into a separate temporal world, lets
 * the player act inside that copy, and then writes the changes back to the world they came from.
 * Each player's progress is a three-step state (idle, bubble waiting, inside) kept as strings in
 * their CompoundVData power data. onActivate moves the player between states, and onActiveTick
 * enforces the time limits for the current state. TemporalSnapshotManager holds the snapshot data
 * and does the block, item and container copying. Every helper re-reads the CompoundVData and
 * writes it back, so a caller saves its own pending edits before calling setPlayerState or
 * setActive.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import com.mojang.logging.LogUtils
import kotlin.math.cos
import kotlin.math.sin
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.compoundv.temporal.TemporalSnapshotManager
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

/**
 * Time Travel Power - S Tier Utility
 * 
 * Creates a temporal bubble and allows player to enter and interact with the past.
 * Modifications made in the temporal dimension will affect the origin world.
 */
class TimeTravelPower : ToggledPower() {
    
    /**
     * The path of this id forms the cooldown key "<path>_toggle". onActivate reads that key and
     * exitTimeBubble writes it, so the two must stay built the same way.
     */
    override val id = OtherUtil.modResource("time_travel")
    
    override val displayName = Component.m_237113_("Time Travel")
    override val description = listOf(
        Component.m_237113_("Create a temporal snapshot and interact with the past"),
        Component.m_237113_("Modifications in the snapshot affect the real world"),
        Component.m_237113_("Range: 10-50 blocks (scales with level)"),
        Component.m_237113_("Crouch + Power: Switch between INSTANT/DEFERRED modes")
    )
    override val icon = OtherUtil.modResource("textures/power/time_travel.png")
    
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.S
    override val maxLevel = 5
    
    /**
     * Cost goes down as level goes up: for example, level 3 costs 6 hunger and 3 XP. Any level
     * outside 1..5 falls back to the level-1 costs.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        val hungerCost = when(level) {
            1 -> 10
            2 -> 8
            3 -> 6
            4 -> 4
            5 -> 2
            else -> 10
        }
        val xpCost = when(level) {
            1 -> 5
            2 -> 4
            3 -> 3
            4 -> 2
            5 -> 1
            else -> 5
        }
        return PowerCost(hungerCost, xpCost)
    }
    
    /**
     * Uses currentLevel, so this is the XP needed to go from that level to the next. Every value
     * not handled here, including 5 and 0, gives 120.
     */
    override fun getXPRequired(currentLevel: Int): Int {
        return when(currentLevel) {
            1 -> 10
            2 -> 20
            3 -> 40
            4 -> 70
            else -> 120
        }
    }
    
    /**
     * Values are in milliseconds. exitTimeBubble applies the cooldown using the level the player
     * has at exit, not the level they had when the bubble was made.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when(level) {
            1 -> 300000L  // 5 minutes
            2 -> 240000L  // 4 minutes
            3 -> 180000L  // 3 minutes
            4 -> 120000L  // 2 minutes
            5 -> 60000L   // 1 minute
            else -> 300000L
        }
    }
    
    /**
     * Get temporal bubble radius by level
     * Scales with power level
     */
    private fun getRadius(level: Int): Double {
        // Callers truncate this value with toInt. All the values are whole numbers, so nothing is
        // lost. Level pairs 1–2 and 3–4 share a radius.
        return when(level) {
            1 -> 10.0   // 10 blocks
            2 -> 10.0   // 10 blocks
            3 -> 15.0   // 15 blocks
            4 -> 15.0   // 15 blocks
            5 -> 20.0   // 20 blocks
            else -> 10.0
        }
    }
    
    /**
     * Get maximum time allowed in temporal dimension (milliseconds)
     * Scales with power level
     */
    private fun getMaxDuration(level: Int): Long {
        // This limit is read when the player enters the temporal world and is stored as
        // "_timetravel_max_duration". onActiveTick compares against the stored value, so a level
        // change while inside has no effect on the current trip.
        return when(level) {
            1 -> 30_000L   // 30 seconds
            2 -> 60_000L   // 1 minute
            3 -> 120_000L  // 2 minutes
            4 -> 180_000L  // 3 minutes
            5 -> 300_000L  // 5 minutes
            else -> 30_000L
        }
    }
    
    /**
     * Get chunk count by level
     */
    private fun getChunkCount(level: Int): Int {
        return when(level) {
            1 -> 1   // 1 chunk
            2 -> 9   // 3x3 chunks
            3 -> 9   // 3x3 chunks
            4 -> 25  // 5x5 chunks
            5 -> 25  // 5x5 chunks
            else -> 1
        }
    }
    
    // Player state enum
    private enum class TimeTravelState {
        /**
         * Each constant is stored as its own string by setPlayerState and read back by
         * getPlayerState. A new constant needs an entry in both mappings.
         */
        IDLE,              // Ready to create snapshot
        SNAPSHOT_ACTIVE,   // Snapshot created, ready to enter
        IN_TEMPORAL_DIMENSION  // Player is in temporal dimension
    }
    
    /**
     * Time Travel modes
     */
    private enum class TimeTravelMode {
        /**
         * A player who has never switched mode is treated as DEFERRED, because getPlayerMode maps
         * every unknown value to it.
         */
        INSTANT,    // Instantly create temporal bubble and enter
        DEFERRED    // Create bubble, enter on next activation
    }
    
    /**
     * Get player's current time travel state
     */
    private fun getPlayerState(player: ServerPlayer): TimeTravelState {
        // Any stored string other than the two listed here maps to IDLE, including "idle" and an
        // unset value. Data that was never written therefore starts the player at IDLE.
        val data = CompoundVData.getCompoundVData(player)
        val stateStr = data.powerData.m_128461_("_timetravel_state")
        return when (stateStr) {
            "snapshot_active" -> TimeTravelState.SNAPSHOT_ACTIVE
            "in_dimension" -> TimeTravelState.IN_TEMPORAL_DIMENSION
            else -> TimeTravelState.IDLE
        }
    }
    
    /**
     * True when any other online player holds a snapshot (has a bubble or is inside one)
     */
    private fun isOtherBubbleActive(player: ServerPlayer): Boolean =
        player.f_8924_.m_6846_().m_11314_().any { it != player && TemporalSnapshotManager.hasActiveSnapshot(it.m_20148_()) }
    
    /**
     * Set player's time travel state
     */
    private fun setPlayerState(player: ServerPlayer, state: TimeTravelState) {
        // This call re-reads the data, sets one key and saves. A caller that is holding its own
        // copy of the data must save it before calling, as cancelTimeBubble and exitTimeBubble do.
        val data = CompoundVData.getCompoundVData(player)
        val stateStr = when (state) {
            TimeTravelState.IDLE -> "idle"
            TimeTravelState.SNAPSHOT_ACTIVE -> "snapshot_active"
            TimeTravelState.IN_TEMPORAL_DIMENSION -> "in_dimension"
        }
        data.powerData.m_128359_("_timetravel_state", stateStr)
        CompoundVData.setCompoundVData(player, data)
    }
    
    /**
     * Get player's current time travel mode
     */
    private fun getPlayerMode(player: ServerPlayer): TimeTravelMode {
        // Only the exact string "instant" selects INSTANT. Every other value selects DEFERRED.
        val data = CompoundVData.getCompoundVData(player)
        val modeStr = data.powerData.m_128461_("_timetravel_mode")
        return when (modeStr) {
            "instant" -> TimeTravelMode.INSTANT
            else -> TimeTravelMode.DEFERRED
        }
    }
    
    /**
     * Set player's time travel mode
     */
    private fun setPlayerMode(player: ServerPlayer, mode: TimeTravelMode) {
        val data = CompoundVData.getCompoundVData(player)
        val modeStr = when (mode) {
            TimeTravelMode.INSTANT -> "instant"
            TimeTravelMode.DEFERRED -> "deferred"
        }
        data.powerData.m_128359_("_timetravel_mode", modeStr)
        CompoundVData.setCompoundVData(player, data)
    }
    
    /**
     * Get maximum time bubble can stay active before player enters (milliseconds)
     */
    private fun getMaxBubbleDuration(level: Int): Long {
        // Used only in DEFERRED mode. It is the time allowed between creating the bubble and
        // entering it. For example, level 3 gives 360 000 ms, which the creation message shows as
        // 360s.
        return when(level) {
            1 -> 120_000L  // 2 minutes
            2 -> 240_000L  // 4 minutes
            3 -> 360_000L  // 6 minutes
            4 -> 480_000L  // 8 minutes
            5 -> 600_000L  // 10 minutes
            else -> 120_000L
        }
    }
    
    /**
     * Sends each press to a handler based on the stored state. IDLE creates a bubble,
     * SNAPSHOT_ACTIVE enters or cancels it, and IN_TEMPORAL_DIMENSION exits. A crouch press while
     * IDLE only switches mode. The returned Boolean reports whether a bubble was created, entered
     * or exited.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val currentState = getPlayerState(player)
        // Crouching means something different in each state: it switches mode when IDLE, and
        // cancels the bubble when a bubble is waiting.
        val isCrouching = player.m_6047_()
        
        // If crouching while IDLE, switch mode
        if (currentState == TimeTravelState.IDLE && isCrouching) {
            switchMode(player)
            return false // Don't activate power
        }
        
        // Check cooldown before activating (only for IDLE state)
        if (currentState == TimeTravelState.IDLE) {
            // The cooldown is checked only when IDLE, so a player who is waiting on a bubble or is
            // inside one can always continue or leave.
            val cooldownKey = "${id.m_135815_()}_toggle"
            if (isOnCooldown(player, cooldownKey)) {
                // Integer division truncates. For example, 90 500 ms left is shown as 90s.
                val remaining = getRemainingCooldown(player, cooldownKey) / 1000
                player.m_213846_(
                    Component.m_237113_("§c⌚ Cooldown: ${remaining}s remaining")
                )
                return false
            }
        }
        
        return when (currentState) {
            TimeTravelState.IDLE -> {
                // This override replaces ToggledPower's toggle-on, so the bubble is charged here
                val cost = getCost(player, level)
                // Resources are checked before any snapshot work starts, so a player who cannot
                // pay creates nothing.
                if (!hasResources(player, cost)) {
                    player.m_213846_(Component.m_237113_("Not enough resources!"))
                    return false
                }
                // Check mode
                val currentMode = getPlayerMode(player)
                val created = if (currentMode == TimeTravelMode.INSTANT) {
                    createAndEnterInstant(player, level)
                } else {
                    createTimeBubble(player, level)
                }
                // Resources are taken only if creation succeeded. If the dimension is missing or
                // the snapshot fails, the player is not charged.
                if (created) consumeResources(player, cost)
                created
            }
            TimeTravelState.SNAPSHOT_ACTIVE -> {
                // Cancelling sets no cooldown and refunds nothing that was paid at creation.
                if (isCrouching) {
                    // Crouch + activate: cancel bubble (no cooldown)
                    cancelTimeBubble(player)
                    false // Return false - player didn't enter dimension
                } else {
                    // Entering a bubble that already exists costs nothing more and skips the
                    // cooldown check.
                    enterTimeBubble(player, level)
                }
            }
            TimeTravelState.IN_TEMPORAL_DIMENSION -> {
                // exitTimeBubble is the only place that sets the cooldown, so the cooldown starts
                // after the trip ends.
                exitTimeBubble(player, level)
            }
        }
    }
    
    /**
     * Returns false so that the base toggle path never turns the power on by itself. All
     * activation goes through onActivate.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int) = false // Use onActivate instead
    
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Not used - handled in onActivate
    }
    
    /**
     * Switch between INSTANT and DEFERRED mode
     */
    private fun switchMode(player: ServerPlayer) {
        val currentMode = getPlayerMode(player)
        // Flips between the two modes. From the default state, the first switch goes to INSTANT.
        val newMode = if (currentMode == TimeTravelMode.INSTANT) {
            TimeTravelMode.DEFERRED
        } else {
            TimeTravelMode.INSTANT
        }
        
        setPlayerMode(player, newMode)
        
        val modeText = when(newMode) {
            TimeTravelMode.INSTANT -> "§aINSTANT"
            TimeTravelMode.DEFERRED -> "§bDEFERRED"
        }
        
        player.m_213846_(
            Component.m_237113_("§e⌚ Time Travel Mode: $modeText")
        )
        
        LOGGER.info("[TIME_TRAVEL] Player {} switched to {} mode", player.m_7755_().string, newMode)
    }
    
    /**
     * Cancel active time bubble - no cooldown applied
     */
    private fun cancelTimeBubble(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        // The stored snapshot id identifies which snapshot the manager cleans up. Only this
        // player's snapshot is removed.
        val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")
        
        // Cleanup snapshot
        val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
        TemporalSnapshotManager.cleanupSnapshot(snapshotId, temporalWorld)
        
        // Clear snapshot data
        data.powerData.m_128473_("_timetravel_snapshot_id")
        // These four keys are the ones createTimeBubble writes. In this state no entry or duration
        // keys have been set yet.
        data.powerData.m_128473_("_timetravel_bubble_created")
        data.powerData.m_128473_("_timetravel_max_bubble_duration")
        data.powerData.m_128473_("_timetravel_origin_dimension")
        CompoundVData.setCompoundVData(player, data)
        
        setPlayerState(player, TimeTravelState.IDLE)
        setActive(player, false)
        
        player.m_213846_(
            Component.m_237113_("§c⌚ Time bubble cancelled!")
        )
        
        LOGGER.info("[TIME_TRAVEL] Player {} cancelled time bubble", player.m_7755_().string)
    }
    
    /**
     * Create time bubble and immediately enter (INSTANT MODE)
     */
    private fun createAndEnterInstant(player: ServerPlayer, level: Int): Boolean {
        // The radius comes from the level and is truncated to whole blocks before it goes to the
        // snapshot manager.
        val radius = getRadius(level).toInt()
        val maxDuration = getMaxDuration(level)
        val world = player.m_284548_()
        // The snapshot is centred on the player's block in the origin world, and the teleport
        // target is built from it too.
        val centerPos = player.m_20183_()
        
        LOGGER.info("[TIME_TRAVEL] Player {} activating Instant Time Travel (Level {}, Radius: {}m)", 
            player.m_7755_().string, level, radius)
        
        // Get temporal dimension
        val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
        if (temporalWorld == null) {
            player.m_213846_(
                Component.m_237113_("§cTemporal dimension not available!")
            )
            return false
        }
        
        // Clean up any existing snapshots from previous use
        if (!isOtherBubbleActive(player)) TemporalSnapshotManager.cleanupAllSnapshots(temporalWorld)
        // The clearing of the whole dimension above runs only when no other online player holds a
        // snapshot, so it never wipes another player's bubble. Otherwise older leftovers stay and
        // the new snapshot is added next to them.
        LOGGER.info("[TIME_TRAVEL] Temporal dimension cleaned for instant travel")
        
        // Create snapshot
        val snapshotId = TemporalSnapshotManager.createSnapshot(player, centerPos, radius)
        
        if (snapshotId == null) {
            player.m_213846_(
                Component.m_237113_("§cFailed to create temporal snapshot!")
            )
            return false
        }
        
        // The snapshot is copied into the temporal world before the teleport, so the player
        // arrives at the copied area.
        val snapshot = TemporalSnapshotManager.getSnapshot(snapshotId)
        
        // Apply snapshot to temporal world IMMEDIATELY
        if (snapshot != null) {
            TemporalSnapshotManager.applySnapshotToWorld(snapshot, temporalWorld)
        }
        
        // Store snapshot ID and origin dimension
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128362_("_timetravel_snapshot_id", snapshotId)
        // The origin dimension is stored as a string, and exitTimeBubble parses it back into a
        // dimension key to find the return world.
        data.powerData.m_128359_("_timetravel_origin_dimension", world.m_46472_().m_135782_().toString())
        
        // Save entry location for returning
        data.powerData.m_128347_("_timetravel_entry_x", player.m_20185_())
        // The entry coordinates are the player's exact position before the teleport.
        // exitTimeBubble sends them back to this point, not to the block centre.
        data.powerData.m_128347_("_timetravel_entry_y", player.m_20186_())
        data.powerData.m_128347_("_timetravel_entry_z", player.m_20189_())
        // The entry time starts the trip clock. onActiveTick subtracts it from the current time to
        // enforce the stored max duration.
        data.powerData.m_128356_("_timetravel_entry_time", System.currentTimeMillis())
        data.powerData.m_128356_("_timetravel_max_duration", maxDuration)
        
        // The teleport target is the centre of the snapshot's block, one block higher, and it
        // keeps yaw and pitch. For example, centerPos (10, 64, -3) becomes (10.5, 65.0, -2.5).
        CompoundVData.setCompoundVData(player, data)
        
        // Teleport and enter dimension
        player.m_8999_(
            temporalWorld,
            centerPos.m_123341_() + 0.5,
            centerPos.m_123342_() + 1.0,
            centerPos.m_123343_() + 0.5,
            player.m_146908_(),
            player.m_146909_()
        )
        
        // Play enter sound
        temporalWorld.m_5594_(null, player.m_20183_(), ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // The enter sound is played in the temporal world and to the player. The looping sound
        // that follows is started under LOOP_KEY, which exitTimeBubble stops with the same key.
        player.m_6330_(ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        // Start time travel loop sound
        LoopingSoundPacket(
            player.m_20148_(),
            LOOP_KEY,
            getSoundId(ModSounds.TIME_TRAVEL_LOOP.get()),
            LoopingSoundPacket.Action.START,
            LOOP_VOLUME,
            1.0f
        ).messagePlayer(player)
        
        // The state becomes IN_TEMPORAL_DIMENSION directly, skipping SNAPSHOT_ACTIVE, so the keys
        // for the bubble's lifetime are never written on this path.
        setPlayerState(player, TimeTravelState.IN_TEMPORAL_DIMENSION)
        setActive(player, true)
        
        // Activation particles
        val center = player.m_20182_()
        // Particles appear around the player's new position inside the temporal world.
        spawnActivationParticles(temporalWorld, center, radius.toDouble())
        
        player.m_213846_(
            Component.m_237113_("§b⌚ INSTANT TIME TRAVEL! (${maxDuration / 1000}s max)")
        )
        
        // XP is granted only when the player actually enters the temporal world, both here and in
        // enterTimeBubble. Creating a deferred bubble grants none.
        grantXP(player, getXPGain(PowerUsageContext.activate(player)))
        
        LOGGER.info("[TIME_TRAVEL] Player {} instantly entered temporal dimension", player.m_7755_().string)
        
        return true
    }
    
    /**
     * Create time bubble (snapshot) but don't enter yet
     */
    private fun createTimeBubble(player: ServerPlayer, level: Int): Boolean {
        // The radius and the bubble lifetime both come from the current level.
        val radius = getRadius(level).toInt()
        val maxBubbleDuration = getMaxBubbleDuration(level)
        val world = player.m_284548_()
        val centerPos = player.m_20183_()
        
        LOGGER.info("[TIME_TRAVEL] Player {} creating Time Bubble (Level {}, Radius: {}m)", 
            player.m_7755_().string, level, radius)
        
        // Get temporal dimension
        val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
        if (temporalWorld == null) {
            player.m_213846_(
                Component.m_237113_("§cTemporal dimension not available!")
            )
            return false
        }
        
        // Clean up any existing snapshots from previous use
        if (!isOtherBubbleActive(player)) TemporalSnapshotManager.cleanupAllSnapshots(temporalWorld)
        LOGGER.info("[TIME_TRAVEL] Temporal dimension cleaned for new bubble")
        
        // Create snapshot
        val snapshotId = TemporalSnapshotManager.createSnapshot(player, centerPos, radius)
        
        if (snapshotId == null) {
            player.m_213846_(
                Component.m_237113_("§cFailed to create temporal snapshot!")
            )
            return false
        }
        
        // The snapshot is applied now and not on entry, so enterTimeBubble only has to teleport.
        val snapshot = TemporalSnapshotManager.getSnapshot(snapshotId)
        
        // Apply snapshot to temporal world IMMEDIATELY
        if (snapshot != null) {
            TemporalSnapshotManager.applySnapshotToWorld(snapshot, temporalWorld)
        }
        
        // Store snapshot ID and bubble creation time
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128362_("_timetravel_snapshot_id", snapshotId)
        // The creation time and the lifetime are saved so that onActiveTick can expire the bubble
        // if the player never enters it.
        data.powerData.m_128356_("_timetravel_bubble_created", System.currentTimeMillis())
        data.powerData.m_128356_("_timetravel_max_bubble_duration", maxBubbleDuration)
        data.powerData.m_128359_("_timetravel_origin_dimension", world.m_46472_().m_135782_().toString())
        CompoundVData.setCompoundVData(player, data)
        
        setPlayerState(player, TimeTravelState.SNAPSHOT_ACTIVE)
        // The power stays active while the bubble waits, which keeps the bubble-expiry path in
        // onActiveTick reachable.
        setActive(player, true)
        
        // Activation particles
        val center = Vec3.m_82512_(centerPos)
        // These particles are shown in the origin world, at the centre of the block where the
        // bubble was made.
        spawnActivationParticles(world, center, radius.toDouble())
        
        // For example, level 3 reports a radius of 15m and 360s active.
        player.m_213846_(
            Component.m_237113_("§b⌚ TIME BUBBLE CREATED! (${radius}m radius, ${maxBubbleDuration / 1000}s active)")
        )
        player.m_213846_(
            Component.m_237113_("§7Press power key again to enter the bubble.")
        )
        
        LOGGER.info("[TIME_TRAVEL] Time bubble created successfully")
        
        return true // Keep power active
    }
    
    /**
     * Enter the time bubble after snapshot was created
     */
    private fun enterTimeBubble(player: ServerPlayer, level: Int): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        // The snapshot id saved at creation links this press to the bubble that was built earlier.
        val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")
        // The trip limit uses the level at entry time, which may differ from the level when the
        // bubble was created.
        val maxDuration = getMaxDuration(level)
        
        LOGGER.info("[TIME_TRAVEL] Player {} entering Time Bubble", player.m_7755_().string)
        
        // Get temporal dimension
        val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
        if (temporalWorld == null) {
            player.m_213846_(
                Component.m_237113_("§cTemporal dimension not available!")
            )
            return false
        }
        
        // Get snapshot (already applied during creation)
        val snapshot = TemporalSnapshotManager.getSnapshot(snapshotId)
        // If the manager no longer has the snapshot, every time-travel key is cleared and the
        // player goes back to IDLE. No cooldown is set and the creation cost is not returned.
        if (snapshot == null) {
            player.m_213846_(
                Component.m_237113_("§cSnapshot not found!")
            )
            // Reset state
            data.powerData.m_128473_("_timetravel_snapshot_id")
            data.powerData.m_128473_("_timetravel_bubble_created")
            data.powerData.m_128473_("_timetravel_max_bubble_duration")
            data.powerData.m_128473_("_timetravel_origin_dimension")
            // The entry and timer keys are cleared here too, even though this path does not write
            // them, so the reset matches the one in exitTimeBubble.
            data.powerData.m_128473_("_timetravel_entry_x")
            data.powerData.m_128473_("_timetravel_entry_y")
            data.powerData.m_128473_("_timetravel_entry_z")
            data.powerData.m_128473_("_timetravel_entry_time")
            data.powerData.m_128473_("_timetravel_max_duration")
            data.powerData.m_128473_("_timetravel_warning_sent")
            data.powerData.m_128473_("_timetravel_off_sent")
            CompoundVData.setCompoundVData(player, data)
            setPlayerState(player, TimeTravelState.IDLE)
            setActive(player, false)
            return false
        }
        
        // Save entry location for returning
        data.powerData.m_128347_("_timetravel_entry_x", player.m_20185_())
        data.powerData.m_128347_("_timetravel_entry_y", player.m_20186_())
        data.powerData.m_128347_("_timetravel_entry_z", player.m_20189_())
        // The entry position is wherever the player stands when entering, which may be away from
        // the bubble centre. exitTimeBubble returns them to that spot.
        data.powerData.m_128356_("_timetravel_entry_time", System.currentTimeMillis())
        data.powerData.m_128356_("_timetravel_max_duration", maxDuration)
        CompoundVData.setCompoundVData(player, data)
        
        // Teleport and enter dimension (snapshot already applied to world)
        val centerPos = snapshot.centerPos
        player.m_8999_(
            temporalWorld,
            centerPos.m_123341_() + 0.5,
            centerPos.m_123342_() + 1.0,
            centerPos.m_123343_() + 0.5,
            player.m_146908_(),
            player.m_146909_()
        )
        
        // Play enter sound
        temporalWorld.m_5594_(null, player.m_20183_(), ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.m_6330_(ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        // Start time travel loop sound
        LoopingSoundPacket(
            player.m_20148_(),
            LOOP_KEY,
            getSoundId(ModSounds.TIME_TRAVEL_LOOP.get()),
            LoopingSoundPacket.Action.START,
            LOOP_VOLUME,
            1.0f
        ).messagePlayer(player)
        
        // The state is set after the teleport and the sounds, so onActiveTick starts timing from
        // this state using the entry time saved above.
        setPlayerState(player, TimeTravelState.IN_TEMPORAL_DIMENSION)
        setActive(player, true)
        
        player.m_213846_(
            Component.m_237113_("§b⌚ ENTERED TIME BUBBLE! (${maxDuration / 1000}s max)")
        )
        
        // The XP grant matches the one in createAndEnterInstant, so both modes reward only the
        // entry.
        grantXP(player, getXPGain(PowerUsageContext.activate(player)))
        
        LOGGER.info("[TIME_TRAVEL] Player {} successfully entered temporal dimension", player.m_7755_().string)
        
        return true
    }
    
    /**
     * Exit time bubble and return to origin dimension
     */
    private fun exitTimeBubble(player: ServerPlayer, level: Int): Boolean {
        LOGGER.info("[TIME_TRAVEL] Player {} exiting Time Bubble", player.m_7755_().string)
        
        // Get snapshot ID
        val data = CompoundVData.getCompoundVData(player)
        // The snapshot id links every capture and apply call below to this trip.
        val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")
        
        // Capture modifications made during bubble (get temporal world)
        val temporalWorld = player.m_284548_()
        // All captures run before the teleport, while the temporal world still holds the changes.
        // The teleport and the snapshot cleanup come after them.
        val modifications = TemporalSnapshotManager.captureModifications(snapshotId, temporalWorld)
        LOGGER.info("[TIME_TRAVEL] Captured {} modifications", modifications.size)
        
        // Capture dropped items made during bubble
        val droppedItems = TemporalSnapshotManager.captureDroppedItems(snapshotId, temporalWorld)
        LOGGER.info("[TIME_TRAVEL] Captured {} dropped items", droppedItems.size)
        
        // Capture container modifications (chests, crafting stations, etc.)
        val containerModifications = TemporalSnapshotManager.captureContainerModifications(snapshotId, temporalWorld)
        LOGGER.info("[TIME_TRAVEL] Captured {} container modifications", containerModifications.size)
        
        // Capture items now in player's inventory that came from temporal dimension
        TemporalSnapshotManager.recordMovedItemsFromInventory(snapshotId, player)

        // Get origin dimension
        val originDimKey = ResourceKey.m_135785_(
            Registries.f_256858_,
            ResourceLocation.parse(data.powerData.m_128461_("_timetravel_origin_dimension"))
        )
        // The origin dimension is rebuilt from the string saved on entry or creation.
        val originWorld = player.f_8924_.m_129880_(originDimKey)
        
        // In this branch nothing is cleared and the state stays IN_TEMPORAL_DIMENSION, so the
        // player remains inside and keeps their snapshot.
        if (originWorld == null) {
            LOGGER.error("[TIME_TRAVEL] Origin world not found! Player stuck in temporal dimension!")
            player.m_213846_(
                Component.m_237113_("§c⚠ Error: Origin world not found!")
            )
            return false
        }
        
        // Apply modifications to origin world
        TemporalSnapshotManager.applyModificationsToOrigin(snapshotId, modifications, originWorld)
        
        // Remove tracked items that were moved inside the bubble from origin world
        // This prevents duplicates when we add the actual dropped items
        val snapshot = TemporalSnapshotManager.getSnapshot(snapshotId)
        // Removing the moved tracked items needs the snapshot's centre and radius, so it runs only
        // while the snapshot still exists, before cleanupSnapshot below.
        if (snapshot != null) {
            TemporalSnapshotManager.removeMovedTrackedItemsFromOrigin(snapshotId, originWorld, snapshot.centerPos, snapshot.radius)
            LOGGER.info("[TIME_TRAVEL] Removed moved tracked items from origin world before spawning bubble items")
        }
        
        // Apply dropped items from bubble
        TemporalSnapshotManager.applyDroppedItemsToOrigin(droppedItems, originWorld)
        
        // Apply container modifications
        TemporalSnapshotManager.applyContainerModificationsToOrigin(containerModifications, originWorld)
        
        // Get entry position
        val entryX = data.powerData.m_128459_("_timetravel_entry_x")
        // The return position is the entry point saved on entry, read back as doubles.
        val entryY = data.powerData.m_128459_("_timetravel_entry_y")
        val entryZ = data.powerData.m_128459_("_timetravel_entry_z")
        
        // Teleport back to origin dimension
        player.m_8999_(
            originWorld,
            entryX,
            entryY,
            entryZ,
            player.m_146908_(),
            player.m_146909_()
        )
        
        // Stop time travel loop sound
        LoopingSoundPacket(
            player.m_20148_(),
            LOOP_KEY,
            getSoundId(ModSounds.TIME_TRAVEL_LOOP.get()),
            LoopingSoundPacket.Action.STOP,
            LOOP_VOLUME,
            1.0f
        ).messagePlayer(player)

        // Play exit sound
        originWorld.m_5594_(null, player.m_20183_(), ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // The exit reuses the enter sound, in the origin world and for the player. The separate
        // off sound is played only by the countdown in onActiveTick.
        player.m_6330_(ModSounds.TIME_TRAVEL_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        
        // Cleanup snapshot
        TemporalSnapshotManager.cleanupSnapshot(snapshotId, temporalWorld)

        // Remove duplicates from player inventory that were taken from the bubble
        TemporalSnapshotManager.removeDuplicatesFromPlayerInventory(snapshotId, player)
        
        // Exit particles
        val center = player.m_20182_()
        // The exit particles use the radius for the current level and are centred on the player
        // after the teleport.
        spawnDeactivationParticles(originWorld, center, getRadius(level))
        
        // Only counts above zero are listed. For example, 3 blocks, 0 items and 2 containers give
        // "§6⌚ Returned to real time! (3 blocks, 2 containers)".
        val modificationsSummary = buildString {
            append("§6⌚ Returned to real time!")
            if (modifications.isNotEmpty() || droppedItems.isNotEmpty() || containerModifications.isNotEmpty()) {
                append(" (")
                val parts = mutableListOf<String>()
                if (modifications.isNotEmpty()) parts.add("${modifications.size} blocks")
                if (droppedItems.isNotEmpty()) parts.add("${droppedItems.size} items")
                if (containerModifications.isNotEmpty()) parts.add("${containerModifications.size} containers")
                append(parts.joinToString(", "))
                append(")")
            }
        }
        
        player.m_213846_(
            Component.m_237113_(modificationsSummary)
        )
        
        // Clear all temporal data
        data.powerData.m_128473_("_timetravel_snapshot_id")
        // Clearing the warning and off flags lets the next trip send its countdown message and
        // sound again.
        data.powerData.m_128473_("_timetravel_bubble_created")
        data.powerData.m_128473_("_timetravel_max_bubble_duration")
        data.powerData.m_128473_("_timetravel_origin_dimension")
        data.powerData.m_128473_("_timetravel_entry_x")
        data.powerData.m_128473_("_timetravel_entry_y")
        data.powerData.m_128473_("_timetravel_entry_z")
        data.powerData.m_128473_("_timetravel_entry_time")
        data.powerData.m_128473_("_timetravel_max_duration")
        data.powerData.m_128473_("_timetravel_warning_sent")
        data.powerData.m_128473_("_timetravel_off_sent")
        CompoundVData.setCompoundVData(player, data)
        
        // The player returns to IDLE, so the next press creates a new bubble once the cooldown
        // below has passed.
        setPlayerState(player, TimeTravelState.IDLE)
        setActive(player, false)
        
        // Apply cooldown
        val cooldownKey = "${id.m_135815_()}_toggle"
        // The cooldown is stored under the same key that onActivate checks. For example, level 5
        // sets 60 000 ms.
        setCooldown(player, cooldownKey, getCooldownDuration(player, level))
        LOGGER.info("[TIME_TRAVEL] Applied cooldown: {} ms", getCooldownDuration(player, level))
        
        LOGGER.info("[TIME_TRAVEL] Player {} successfully returned to origin", player.m_7755_().string)
        
        return true
    }
    
    /**
     * Checked on each active tick. A waiting bubble expires after its lifetime, and a player
     * inside gets a warning, then a sound, and is then forced out.
     */
    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val currentState = getPlayerState(player)
        val data = CompoundVData.getCompoundVData(player)
        
        when (currentState) {
            TimeTravelState.SNAPSHOT_ACTIVE -> {
                // Check if bubble expired
                val bubbleCreated = data.powerData.m_128454_("_timetravel_bubble_created")
                // Both values were written by createTimeBubble. The INSTANT path never writes
                // them, but it never enters this state either.
                val maxBubbleDuration = data.powerData.m_128454_("_timetravel_max_bubble_duration")
                val elapsed = System.currentTimeMillis() - bubbleCreated
                
                // For example, a level-1 bubble created at time t is removed on the first tick at
                // or after t + 120 000 ms.
                if (elapsed >= maxBubbleDuration) {
                    // Bubble expired - cleanup and return to IDLE
                    LOGGER.info("[TIME_TRAVEL] Player {} bubble expired without entry - cleaning up", player.m_7755_().string)
                    
                    // The cleanup here matches cancelTimeBubble: the snapshot is removed and the
                    // four creation keys are cleared.
                    val snapshotId = data.powerData.m_128342_("_timetravel_snapshot_id")
                    val temporalWorld = TemporalDimensionRegistry.getTemporalWorld(player.f_8924_)
                    TemporalSnapshotManager.cleanupSnapshot(snapshotId, temporalWorld)
                    
                    data.powerData.m_128473_("_timetravel_snapshot_id")
                    data.powerData.m_128473_("_timetravel_bubble_created")
                    data.powerData.m_128473_("_timetravel_max_bubble_duration")
                    data.powerData.m_128473_("_timetravel_origin_dimension")
                    CompoundVData.setCompoundVData(player, data)
                    
                    // This path sets no cooldown, so the player may create a new bubble straight
                    // away.
                    setPlayerState(player, TimeTravelState.IDLE)
                    setActive(player, false)
                    
                    player.m_213846_(
                        Component.m_237113_("§c⌚ Time bubble expired! Enter cooldown.")
                    )
                }
            }
            
            TimeTravelState.IN_TEMPORAL_DIMENSION -> {
                // Check time limit
                val entryTime = data.powerData.m_128454_("_timetravel_entry_time")
                // Both values were saved when the player entered, so any later change to the level
                // does not affect them.
                val maxDuration = data.powerData.m_128454_("_timetravel_max_duration")
                val elapsed = System.currentTimeMillis() - entryTime
                // remaining goes negative once the limit has passed. The checks below still hold
                // in that case.
                val remaining = maxDuration - elapsed
                
                // Warning at 10 seconds remaining
                val warningSent = data.powerData.m_128471_("_timetravel_warning_sent")
                // This fires once per trip because of the saved flag. For level 1 (30 000 ms) it
                // fires when elapsed reaches 20 000 ms.
                if (remaining <= 10_000L && !warningSent) {
                    player.m_213846_(
                        Component.m_237113_("§c⚠ 10 seconds remaining before forced return!")
                    )
                    data.powerData.m_128379_("_timetravel_warning_sent", true)
                    CompoundVData.setCompoundVData(player, data)
                }
                
                val offSent = data.powerData.m_128471_("_timetravel_off_sent")
                // The off sound plays once, at about 1 s left, so it is heard before the forced
                // exit. For level 1 that is when elapsed reaches 29 000 ms.
                if (remaining <= 1_000L && !offSent) {
                    // Play exit sound
                    val world = player.m_284548_()
                    world.m_5594_(null, player.m_20183_(), ModSounds.TIME_TRAVEL_OFF.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
                    data.powerData.m_128379_("_timetravel_off_sent", true)
                    CompoundVData.setCompoundVData(player, data)
                }
                 
                // A forced return uses the same exitTimeBubble path as a manual exit, including
                // writing changes back and setting the cooldown.
                if (elapsed >= maxDuration) {
                    // Force return
                    LOGGER.info("[TIME_TRAVEL] Player {} exceeded max duration - forcing return", player.m_7755_().string)
                    
                    player.m_213846_(
                        Component.m_237113_("§c⌚ Time limit reached! Forcing return...")
                    )
                    
                    exitTimeBubble(player, level)
                }
            }
            TimeTravelState.IDLE -> {
                // Do nothing
            }
        }
    }
    
    /**
     * Spawn activation particles as stacked rings forming a sphere
     */
    private fun spawnActivationParticles(world: ServerLevel, center: Vec3, radius: Double) {
        // Each ring gets 20 particle points per block of radius. For example, radius 10 gives 200
        // points per ring, or 1 200 positions over the six rings.
        val particleCount = (radius * 20).toInt()
        
        repeat(6) { ring ->
            val height = center.f_82480_ + (ring - 2.5) * (radius / 5)
            // With d = ring − 2.5, the height steps by radius/5 and the ring radius is radius·(1 −
            // d²/6.25)·0.8. Rings 0 and 5 (d = ±2.5) have zero radius. Rings 2 and 3 (d = ±0.5)
            // have 0.768·radius, which is 7.68 for radius 10.
            val ringRadius = radius * (1 - ((ring - 2.5) * (ring - 2.5)) / 6.25) * 0.8
            
            repeat(particleCount) { i ->
                val angle = i * (2 * Math.PI / particleCount)
                // Points are spaced evenly round the circle, 2π/particleCount radians apart.
                val x = center.f_82479_ + ringRadius * cos(angle)
                val z = center.f_82481_ + ringRadius * sin(angle)
                
                // Each point emits two particle bursts: three particles with a small spread, then
                // one with no spread.
                world.m_8767_(
                    ParticleTypes.f_123760_,
                    x, height, z,
                    3,
                    0.2, 0.2, 0.2,
                    0.1
                )
                
                world.m_8767_(
                    ParticleTypes.f_123810_,
                    x, height, z,
                    1,
                    0.0, 0.0, 0.0,
                    0.05
                )
            }
        }
        
        // After the rings, one burst marks the centre, one block above it.
        world.m_8767_(
            ParticleTypes.f_123747_,
            center.f_82479_, center.f_82480_ + 1, center.f_82481_,
            1,
            0.0, 0.0, 0.0,
            0.0
        )
    }
    
    /**
     * Spawn deactivation particles
     */
    private fun spawnDeactivationParticles(world: ServerLevel, center: Vec3, radius: Double) {
        // There are 15 points per block of radius. For example, radius 15 gives 225 points on each
        // of the four rings.
        val particleCount = (radius * 15).toInt()
        
        repeat(4) { ring ->
            val height = center.f_82480_ + ring * 0.5
            // All four rings use the same radius, 0.6·radius. For example, radius 15 gives a ring
            // radius of 9, stacked at 0, 0.5, 1.0 and 1.5 blocks above the centre.
            val ringRadius = radius * 0.6
            
            repeat(particleCount) { i ->
                val angle = i * (2 * Math.PI / particleCount)
                val x = center.f_82479_ + ringRadius * cos(angle)
                val z = center.f_82481_ + ringRadius * sin(angle)
                
                world.m_8767_(
                    ParticleTypes.f_123789_,
                    x, height, z,
                    2,
                    0.1, 0.1, 0.1,
                    0.15
                )
                
                world.m_8767_(
                    ParticleTypes.f_123799_,
                    x, height, z,
                    1,
                    0.0, 0.0, 0.0,
                    0.02
                )
            }
        }
        
        // One burst marks the centre, one block above the player, after the rings.
        world.m_8767_(
            ParticleTypes.f_123813_,
            center.f_82479_, center.f_82480_ + 1, center.f_82481_,
            1,
            0.0, 0.0, 0.0,
            0.0
        )
    }

    companion object {
        /**
         * A single logger shared by every instance. Every message is tagged [TIME_TRAVEL] in the
         * calls above.
         */
        private val LOGGER = LogUtils.getLogger()

        /**
         * The looping sound's START and STOP packets use this key, so the stop in exitTimeBubble
         * matches the start from entering.
         */
        private const val LOOP_KEY = "time_travel"
        /**
         * The same volume is sent in both the start and the stop packets for the loop.
         */
        private const val LOOP_VOLUME = 0.45f

        /**
         * Converts the registry lookup result for the sound into the string id that the looping
         * sound packet carries.
         */
        private fun getSoundId(sound: SoundEvent): String {
            return "${BuiltInRegistries.f_256894_.m_7981_(sound)}"
        }
    }
}
