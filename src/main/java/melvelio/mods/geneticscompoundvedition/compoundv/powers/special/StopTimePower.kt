package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.PowerEffectPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import org.slf4j.Logger

/**
 * Stop Time - Freezes all entities within a radius
 * 
 * - Toggle activation
 * - Radius scales with level
 * - Freezes entities in place around the activation point
 * - Deactivates if hunger runs out
 */
class StopTimePower : ToggledPower() {
    
    companion object {
        private val LOGGER: Logger = LogUtils.getLogger()
        /**
         * Same key in the START and STOP loop packets, so the stop ends the loop that activation
         * started.
         */
        private const val LOOP_KEY = "stop_time"
        private const val LOOP_VOLUME = 0.5f
        private const val CENTER_DIMENSION_KEY = "_timestop_center_dimension"
        /**
         * Fade-out delay sent only with the STOP loop packet.
         */
        private const val STOP_DELAY_MS = 300L
    }
    
    override val id: ResourceLocation = OtherUtil.modResource("stop_time")
    override val displayName = Component.literal("Stop Time")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Freeze all entities in radius"),
        Component.literal("Accumulated damage applies on release"),
        Component.literal("Range: 10-30 blocks (scales with level)")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/stop_time.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.S
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Hunger cost gets cheaper at higher levels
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

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Levels outside 1-5 fall back to the level 1 cooldown, as the cost and radius tables do.
        return when (level) {
            1 -> 180000L  // 3 minutes
            2 -> 120000L  // 2 minutes
            3 -> 60000L   // 1 minute
            4 -> 30000L   // 30 seconds
            5 -> 15000L   // 15 seconds
            else -> 180000L
        }
    }
    /**
     * Get radius for given level (higher level = larger range)
     */
    private fun getRadius(level: Int): Double {
        // Steps of 5 blocks give the 10-30 range shown in the description.
        return when (level) {
            1 -> 10.0
            2 -> 15.0
            3 -> 20.0
            4 -> 25.0
            5 -> 30.0
            else -> 10.0
        }
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        // Truncation loses nothing here because every radius is a whole number.
        val radius = getRadius(level).toInt()

        // Check if this player is frozen - if so, they were caught in another player's timestop
        // Let them attempt to join by activating their own timestop
        if (TimeStopManager.isFrozen(player.uuid)) {
            LOGGER.info("[STOP_TIME] Player {} was frozen - unfreezing to join timestop", player.name.string)
            // Each freezer lets the player go until its time resumes (no refreeze on its next
            // tick), and the clients are told.
            player.server.playerList.players.filter { player.uuid in TimeStopManager.getPlayerFrozenEntities(it.uuid) }
                .forEach { TimeStopManager.permanentlyUnfreezeEntity(it, player.uuid) }
            player.sendSystemMessage(Component.literal("§b⏸ Joined frozen time! (${radius}m radius)"))
            // Returning false here only frees the player. No center is stored and no sound or
            // effect packets are sent.
            return false
        }

        // Capture activation center position so movement doesn't change the timestop center
        val data = CompoundVData.getCompoundVData(player)
        // The center is fixed at activation. Each tick reads these keys back, so walking away does
        // not move the frozen area.
        data.powerData.putDouble("_timestop_center_x", player.x)
        data.powerData.putDouble("_timestop_center_y", player.y)
        data.powerData.putDouble("_timestop_center_z", player.z)
        data.powerData.putString(CENTER_DIMENSION_KEY, player.level().dimension().location().toString())
        CompoundVData.setCompoundVData(player, data)

        player.sendSystemMessage(Component.literal("§6⏸ TIME STOPPED! (${radius}m radius)"))

        // Play activation sound effect
        val serverLevel = player.serverLevel()
        serverLevel.playSound(
            null,
            player.blockPosition(),
            ModSounds.STOP_TIME.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        // Play looping sound effect
        LoopingSoundPacket(
            entityUUID = player.uuid,
            loopKey = LOOP_KEY,
            soundId = getSoundId(ModSounds.STOP_TIME_LOOP.get()),
            action = LoopingSoundPacket.Action.START,
            volume = LOOP_VOLUME,
            pitch = 1.0f
        ).messageTrackingAndSelf(player)

        // Send particle effect packet
        PowerEffectPacket(
            player.uuid,
            "time_freeze",
            player.position(),
            CompoundTag().apply {
                putFloat("radius", getRadius(level).toFloat())
                putString("state", "start")
            }
        ).messageTrackingAndSelf(player)

        // True only after the center keys have been written for onActiveTick.
        return true
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val radius = getRadius(level)
        // The time stop stays in the dimension it was started in, also when its user leaves it.
        val serverLevel = getPowerDataLevel(player, CENTER_DIMENSION_KEY)
        
        // Consume hunger (scales inversely with level - longer duration at higher levels)
        consumeHungerWhileActive(player, level)

        // NOTE: Hunger check happens in consumeHungerWhileActive which auto-disables if hunger is at or below 1

        if (!isActive(player)) return

        // Use captured activation center (set in onToggleOn) to keep center stable
        val data = CompoundVData.getCompoundVData(player)
        // Reached only if the hunger check above left the power active.
        val cx = data.powerData.getDouble("_timestop_center_x")
        val cy = data.powerData.getDouble("_timestop_center_y")
        val cz = data.powerData.getDouble("_timestop_center_z")
        val center = Vec3(cx, cy, cz)
        // AABB.ofSize takes full edge lengths, so radius * 2 gives a cube around the sphere. The
        // filter then trims it to the sphere without a square root. Level 2: a 30-block cube,
        // keeping entities within distanceSq 225.
        val entities = serverLevel.getEntitiesOfClass(
            Entity::class.java,
            AABB.ofSize(center, radius * 2, radius * 2, radius * 2)
        ) { entity ->
            entity != player && entity.isAlive && entity.position().distanceToSqr(center) <= (radius * radius)
        }

        for (entity in entities) {
            // An entity that is already frozen is not frozen a second time.
            if (!TimeStopManager.isFrozen(entity.uuid)) {
                TimeStopManager.freezeEntity(player, entity)
            }
        }

        // Unfreeze entities that have moved out of range
        val myFrozenEntities = TimeStopManager.getPlayerFrozenEntities(player.uuid)
        // Walks a copy so unfreezing inside the loop does not change the collection being
        // iterated.
        for (uuid in myFrozenEntities.toList()) {
            val entity = serverLevel.getEntity(uuid)
            // A null lookup (the entity is removed or not in this level) is also unfrozen, so
            // stale UUIDs do not stay tracked.
            if (entity == null || entity.position().distanceToSqr(center) > (radius * radius)) {
                TimeStopManager.unfreezeEntity(player, uuid)
            }
        }
    }

    /**
     * Consume hunger while stop time is active
     * Higher levels consume hunger slower (longer duration)
     * Disables power if hunger runs out
     */
    private fun consumeHungerWhileActive(player: ServerPlayer, level: Int) {
        // ALWAYS check hunger - disable power if at minimum regardless of tick
        if (player.foodData.foodLevel <= 1) {
            // Checked every tick before any drain. At 1 or less the power shuts down, even in
            // creative mode.
            LOGGER.info("[STOP_TIME_HUNGER] TRIGGER AUTO-DISABLE - Hunger: {}", player.foodData.foodLevel)
            player.sendSystemMessage(Component.literal("§cStop Time disabled - Not enough hunger!"))
            // Unfreezing and the end packets run before the active flag is cleared.
            onToggleOff(player, level)
            setActive(player, false)
            // Also set cooldown so power doesn't instantly re-activate
            val toggleCooldownKey = id.path + "_toggle"
            // Cooldown goes on the "<id path>_toggle" key, here "stop_time_toggle".
            val cooldownDuration = getCooldownDuration(player, level)
            setCooldown(player, toggleCooldownKey, cooldownDuration)

            // Grant XP for time active before auto-disable
            val activationDuration = getCurrentActivationDuration(player)
            // Integer division. 2500 ms gives 2 seconds, and under one second earns no XP.
            val secondsActive = (activationDuration / 1000).toInt()
            if (secondsActive > 0) {
                grantXP(player, secondsActive)
            }

            // CRITICAL: Sync power data to client after auto-disable
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            LOGGER.info("[STOP_TIME_HUNGER] Auto-disable complete, sync packet sent")
            // No hunger is drained on the tick that disables the power.
            return
        }

        // Normal hunger consumption based on tick interval
        val ticksPerHunger = when (level) {
            1 -> 20    // Consume every 20 ticks
            2 -> 27    // Consume every 27 ticks
            3 -> 40    // Consume every 40 ticks
            4 -> 80    // Consume every 80 ticks
            5 -> 200   // Consume every 200 ticks
            else -> 20
        }

        // Check if we hit the hunger consumption interval
        val gameTime = player.level().gameTime
        // Based on world time, not activation time, so the first drain can come before a full
        // interval. At 20 ticks per second, level 1 drains 1 point per second and level 5 drains 1
        // point every 10 seconds.
        if (gameTime % ticksPerHunger == 0L) {
            // Creative players are never drained but are still subject to the check above.
            if (!player.abilities.instabuild) {
                player.foodData.foodLevel -= 1
            }
        }
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Unfreeze all entities I personally froze + send deactivation packets to nearby players
        val serverLevel = player.serverLevel()
        // Copied before unfreezing, for the same reason as in onActiveTick.
        val myFrozenEntities = TimeStopManager.getPlayerFrozenEntities(player.uuid).toList()
        for (uuid in myFrozenEntities) {
            TimeStopManager.unfreezeEntity(player, uuid)
        }

        // Also send deactivation packets to nearby players
        TimeStopManager.sendTimestopDeactivationToNearbyPlayers(player)

        // Clear this player's freeze state
        TimeStopManager.clearPlayerFreeze(player.uuid)

        player.sendSystemMessage(Component.literal("§7⏵ Time resumes..."))

        // Stop looping sound effect with fade out
        LoopingSoundPacket(
            entityUUID = player.uuid,
            loopKey = LOOP_KEY,
            soundId = getSoundId(ModSounds.STOP_TIME_LOOP.get()),
            action = LoopingSoundPacket.Action.STOP,
            volume = LOOP_VOLUME,
            pitch = 1.0f,
            stopDelayMs = STOP_DELAY_MS
        ).messageTrackingAndSelf(player)

        // Play resume sound effect
        serverLevel.playSound(
            null,
            player.blockPosition(),
            ModSounds.RESUME_TIME.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        // Send particle effect packet for deactivation
        PowerEffectPacket(
            player.uuid,
            "time_freeze",
            player.position(),
            CompoundTag().apply {
                putString("state", "end")
            }
        ).messageTrackingAndSelf(player)
    }

    override fun getXPGain(context: PowerUsageContext): Int {
        return when (context.actionType) {
            "activate" -> 5      // 5 XP for activating
            "tick_active" -> {
                // During active duration, 1 XP + 1 XP per 10 entities frozen
                val player = context.player
                val frozenCount = TimeStopManager.getPlayerFrozenEntities(player.uuid).size
                // Integer division. 25 frozen entities give 1 + 2 = 3 XP.
                1 + (frozenCount / 10)
            }
            else -> 1
        }
    }
    private fun getSoundId(sound: SoundEvent): String {
        // Registry key as "namespace:path", sent to clients in place of the SoundEvent object.
        return BuiltInRegistries.SOUND_EVENT.getKey(sound).toString()
    }

}
