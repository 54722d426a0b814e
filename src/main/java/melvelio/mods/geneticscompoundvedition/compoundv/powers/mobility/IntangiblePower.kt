package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import org.slf4j.Logger

/**
 * Origins Phantom-style Intangible:
 * - Phase through solid blocks
 * - Sneak to phase down
 * - Immune to ALL damage
 * - Consumes hunger over time
 */
class IntangiblePower : ToggledPower() {

    companion object {
        private val LOGGER: Logger = LogUtils.getLogger()
        private const val START_VOLUME = 0.7f
        private const val LOOP_VOLUME = 0.35f
        private const val END_VOLUME = 0.7f
        private const val LOOP_KEY = "intangible"
        private const val STOP_DELAY_MS = 200L
    }

    override val id = OtherUtil.modResource("intangible")

    override val displayName: MutableComponent = Component.literal("Intangible")
    override val description = listOf(
        Component.literal("Phase through solid blocks (like Origins Phantom)"),
        Component.literal("Sneak on ground to phase downward"),
        Component.literal("Immune to all damage while phasing!"),
        Component.literal("Consumes hunger over time")
    )
    override val icon = OtherUtil.modResource("textures/power/intangible.png")

    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.S
    override val maxLevel: Int = 5 // 5x upgrades

    /**
     * Levels outside 1 to 5 fall back to level 1 values. The same holds for the cooldown and
     * hunger interval tables.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Higher level = less hunger consumption
        return PowerCost(when (level) {
            1 -> 4  // Base: 4 hunger
            2 -> 3  // Level 2: 3 hunger
            3 -> 2  // Level 3: 2 hunger
            4 -> 2  // Level 4: 2 hunger
            5 -> 1  // Level 5: 1 hunger
            else -> 4
        })
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Higher level = shorter cooldown (faster reactivation)
        return when (level) {
            1 -> 3000L  // Base: 3 seconds
            2 -> 2500L  // Level 2: 2.5 seconds
            3 -> 2000L  // Level 3: 2 seconds
            4 -> 1500L  // Level 4: 1.5 seconds
            5 -> 1000L  // Level 5: 1 second
            else -> 3000L
        }
    }

    override fun canToggleOnCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        if (isActive(player)) {
            // Trying to deactivate - check if player is stuck inside a block
            if (player.isInsideSolidBlock()) {
                // Two food points is the same threshold at which onActiveTick forces the power
                // off, so a starving player is never locked in. onToggleOff then moves or damages
                // them.
                if (player.foodData.foodLevel <= 2) {
                    // Critical hunger: allow phase-out with consequences (damage + forced teleport to safety)
                    return PowerActivationResult.Success
                } else {
                    return PowerActivationResult.Failure(
                        Component.literal("§c⚠ Cannot deactivate while stuck in blocks!")
                    )
                }
            }
            return PowerActivationResult.Success
        }

        // Activating: check minimum hunger requirement (need at least 10 hunger)
        if (player.foodData.foodLevel < 10) {
            return PowerActivationResult.Failure(
                Component.literal("§cNeed at least half hunger to phase")
            )
        }

        return PowerActivationResult.Success
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        LOGGER.info("[INTANGIBLE] ========== TOGGLE ON ==========")
        LOGGER.info("[INTANGIBLE] Player: ${player.name.string} (UUID: ${player.uuid})")
        LOGGER.info("[INTANGIBLE] Level: $level")

        // Show activation message
        player.sendSystemMessage(Component.literal("§d👻 Intangible activated!"))
        player.sendSystemMessage(Component.literal("§e→ You can now phase through blocks"))
        player.sendSystemMessage(Component.literal("§e→ Sneak on ground to phase downward"))

        val soundSet = getSoundSet()
        playSound(player, soundSet.start, START_VOLUME, 1.0f)

        // Start looping ambient effect
        LoopingSoundPacket(
            player.uuid,
            LOOP_KEY,
            getSoundId(soundSet.loop),
            LoopingSoundPacket.Action.START,
            LOOP_VOLUME,
            1.0f
        ).messageTrackingAndSelf(player)

        player.fallDistance = 0f

        // Broadcast status to all clients
        melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncIntangibleStatusPacket(
            player.uuid,
            true
        ).sendToAll()

        LOGGER.info("[INTANGIBLE] Toggle on complete")
        LOGGER.info("[INTANGIBLE] ====================================")
        return true
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Clear server-side status AND broadcast to all clients
        IntangibilityHelper.setIntangible(player.uuid, false)
        melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncIntangibleStatusPacket(
            player.uuid,
            false
        ).sendToAll()

        // Turn off noClip so player can't phase through blocks anymore
        player.noPhysics = false
        player.fallDistance = 0f

        // On deactivate: teleport out if stuck in a solid block
        if (player.isInsideSolidBlock()) {
            // Critical fail: apply damage
            val safePos = findSafeExit(player)
            // Escaping costs 2 health, while staying stuck costs 10.
            if (safePos != null) {
                player.teleportTo(safePos.x, safePos.y, safePos.z)
                player.sendSystemMessage(Component.literal("§e⚠ Teleported to safety (stuck in block)"))
                player.hurt(player.damageSources().magic(), 2.0f) // Small damage penalty
            } else {
                // No safe exit found: just take damage
                player.sendSystemMessage(Component.literal("§c⚠ WARNING: No safe exit! Taking damage..."))
                player.hurt(player.damageSources().magic(), 10.0f) // Bigger damage
            }
        }

        player.sendSystemMessage(Component.literal("§7Intangible deactivated"))
        val soundSet = getSoundSet()
        playSound(player, soundSet.end, END_VOLUME, 1.0f)
        // Uses the same LOOP_KEY and sound id as the START packet so it addresses the same loop.
        LoopingSoundPacket(
            player.uuid,
            LOOP_KEY,
            getSoundId(soundSet.loop),
            LoopingSoundPacket.Action.STOP,
            LOOP_VOLUME,
            1.0f,
            STOP_DELAY_MS
        ).messageTrackingAndSelf(player)
    }

    // Removed or replaced while phasing: the phase ends, or ModEvents keeps cancelling every hurt.
    override fun onPowerRemoved(player: ServerPlayer) = onDeactivate(player, 1)

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val serverLevel = player.serverLevel()

        // Keep player marked as intangible (for rendering)
        IntangibilityHelper.setIntangible(player.uuid, true)

        // Prevent fall damage
        player.fallDistance = 0f

        // Apply nausea effect (visual indicator)
        applyNausea(player, level)

        // Limit falling speed for safer vertical movement
        applySlowFall(player)

        // Handle phasing through blocks
        handlePhasing(player, serverLevel)

        // Handle sneak-to-phase-down
        val wasCrouchingPrev = getPowerDataBoolean(player, "_was_crouching", false)
        val isCrouching = player.isCrouching

        // Acts only on the tick sneaking starts, so each press moves at most one block. Holding
        // sneak does not keep sinking.
        if (isCrouching && !wasCrouchingPrev && player.onGround()) {
            // Player just started sneaking on ground - phase downward
            phaseDownward(player, serverLevel)
        }

        // Stored every tick, even off the ground, so the next tick can tell a new press from a
        // held one.
        setPowerData(player, "_was_crouching", isCrouching)

        // Particle effects (every 3 ticks)
        if (serverLevel.gameTime % 3L == 0L) {
            serverLevel.sendParticles(
                ParticleTypes.PORTAL,
                player.x,
                player.y + player.bbHeight / 2,
                player.z,
                1, 0.2, 0.3, 0.2, 0.01
            )
        }

        // Consume hunger over time (adjusted by level)
        val hungerTickInterval = getHungerIntervalTicks(level)
        // Timing follows world gameTime, not the moment of activation. The first food point can go
        // sooner than one full interval.
        if (serverLevel.gameTime % hungerTickInterval == 0L) {
            if (!player.abilities.invulnerable) {
                if (player.foodData.foodLevel > 0) {
                    player.foodData.foodLevel = player.foodData.foodLevel - 1
                } else {
                    // Out of hunger - small damage over time as penalty
                    player.hurt(player.damageSources().magic(), 0.5f)
                    player.sendSystemMessage(Component.literal("§c⚠ Too hungry to phase safely!"))
                }
            }
        }

        // Deactivate if hunger is at or below 1 full drumstick
        if (player.foodData.foodLevel <= 2) {
            player.sendSystemMessage(Component.literal("§c⚠ Critically low hunger! Phasing disabled."))
            // Marks the power inactive before calling onToggleOff directly, so the forced stop
            // gets the same cleanup as a manual one: sync packet, noPhysics reset, rescue from
            // blocks, sounds.
            setActive(player, false)
            onToggleOff(player, level)
            // The key is the id's path plus "_toggle". It must match the key the toggle path
            // checks, or the forced stop would skip the usual cooldown.
            val cooldownKey = "${id.path}_toggle"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))
        }
    }

    /**
     * Apply persistent nausea effect (wavy vision) while intangible
     */
    private fun applyNausea(player: ServerPlayer, level: Int) {
        // Apply nausea for visual effect
        // Duration long enough to persist between ticks (60 ticks = 3 seconds)
        player.addEffect(MobEffectInstance(
            MobEffects.CONFUSION,
            60, // Long duration so it doesn't flicker
            0,  // Amplifier 0 = basic nausea
            false,  // Not ambient
            false,  // No particles
            false   // No HUD icon
        ))
    }

    /**
     * Limit falling speed for safer vertical movement
     */
    private fun applySlowFall(player: ServerPlayer) {
        // Makes vertical movement feel floaty and controllable

        // Manually slow down falling: limit fall speed to prevent instant drops
        val vel = player.deltaMovement
        // Runs before handlePhasing, which scales the clamped value again. For example, -0.5 is
        // clamped to -0.2, then becomes -0.12 when not crouching. While crouching only the clamp
        // applies.
        val limitedY = vel.y.coerceAtLeast(-0.2)
        player.setDeltaMovement(vel.x, limitedY, vel.z)
    }

    /**
     * Get hunger consumption interval based on power level
     */
    private fun getHungerIntervalTicks(level: Int): Long {
        return when (level) {
            1 -> 20L   // Base: 1 hunger per second (20 ticks)
            2 -> 30L   // Level 2: 1 hunger per 1.5 seconds
            3 -> 40L   // Level 3: 1 hunger per 2 seconds
            4 -> 60L   // Level 4: 1 hunger per 3 seconds
            5 -> 80L   // Level 5: 1 hunger per 4 seconds
            else -> 20L
        }
    }

    /**
     * Handle vertical movement - allow phasing through solid blocks
     */
    private fun handlePhasing(player: ServerPlayer, level: ServerLevel) {
        val isInside = player.isInsideSolidBlock()

        // Disable collision only while inside a solid block
        if (isInside) {
            // Logs at most once every 20 ticks while stuck.
            if (level.gameTime % 20L == 0L) { // Log once per second
                LOGGER.info("[INTANGIBLE] Inside solid block - enabling noPhysics to prevent suffocation")
            }
            // Collision is off only while overlapping. Once clear, normal collision returns, so
            // the player lands on surfaces instead of falling through.
            player.noPhysics = true
        } else {
            player.noPhysics = false
        }

        // Always slow down gravity while phasing (feels more ethereal)
        val vel = player.deltaMovement
        if (vel.y < 0 && !player.isCrouching) {
            player.setDeltaMovement(vel.x, vel.y * 0.6, vel.z) // 40% slower falling
        }
    }

    /**
     * Phase downward through blocks (for sneak-phase feature)
     */
    private fun phaseDownward(player: ServerPlayer, level: ServerLevel) {
        val belowPos = player.blockPosition().below()
        val belowState = level.getBlockState(belowPos)

        // Check if block is unphasable
        if (isUnphasable(belowState, belowPos, level)) {
            player.sendSystemMessage(Component.literal("§c⚠ Cannot phase through this block!"))
            return
        }

        // Don't phase through empty air
        if (belowState.isAir) {
            return
        }

        // Calculate target position (move down by 1 block)
        val currentY = player.y
        // Drops exactly one block, so the player's feet end up inside the block below. The next
        // tick's handlePhasing sees the overlap and turns noPhysics on. The clamp keeps the target
        // at or above the world's minimum build height.
        val targetY = (currentY - 1.0).coerceAtLeast(level.minBuildHeight.toDouble())

        // Teleport player down through the block
        player.teleportTo(player.x, targetY, player.z)
        player.fallDistance = 0f
    }

    /**
     * Check if a block cannot be phased through.
     * Blocks listed here cannot be phased down through and show a warning message.
     */
    private fun isUnphasable(state: BlockState, pos: BlockPos, level: ServerLevel): Boolean {
        val block = state.block

        // Check against known unphasable blocks (including command blocks!)
        val unphasableBlocks = setOf(
            "minecraft:barrier",
            "minecraft:end_portal_frame",
            "minecraft:end_portal",
            "minecraft:nether_portal",
            // Command blocks - players must not phase through these
            "minecraft:command_block",
            "minecraft:chain_command_block",
            "minecraft:repeating_command_block",
            // Additional safety blocks
            "minecraft:structure_block",
            "minecraft:jigsaw",
            "minecraft:light" // Light blocks
        )

        // Compared by registry name, so blocks from other mods are never treated as unphasable
        // unless their names are added here.
        val blockId = BuiltInRegistries.BLOCK.getKey(block).toString()
        return blockId in unphasableBlocks
    }

    /**
     * Check if player is currently inside a solid block.
     * Works with any mod's blocks.
     */
    private fun ServerPlayer.isInsideSolidBlock(): Boolean {
        val level = this.level()
        // Build a box slightly inside the player's collision boundary
        // Shrink by 0.001 to avoid edge detection issues
        val playerBox = this.boundingBox.inflate(-0.001)
        // noCollision is false when any collision shape overlaps the box.
        return !level.noCollision(this, playerBox)
    }

    /**
     * Find a safe position to exit phasing (works in any biome/world).
     * Searches up, down, then in cardinal directions.
     * Returns null if no safe position found (no collision in given space).
     */
    private fun findSafeExit(player: ServerPlayer): Vec3? {
        val level = player.level()
        val basePos = player.blockPosition()

        // Try going up first
        for (y in 0..16) {
            val testPos = basePos.above(y)
            val testBox = player.boundingBox.move(0.0, y.toDouble(), 0.0)
            if (level.noCollision(player, testBox)) {
                return Vec3(player.x, testPos.y.toDouble(), player.z)
            }
        }

        // Try going down
        for (y in 1..8) {
            val testPos = basePos.below(y)
            val testBox = player.boundingBox.move(0.0, -y.toDouble(), 0.0)
            if (level.noCollision(player, testBox)) {
                return Vec3(player.x, testPos.y.toDouble(), player.z)
            }
        }

        // Try horizontal movement (all cardinal directions)
        val directions = listOf(
            Vec3(1.0, 0.0, 0.0),
            Vec3(-1.0, 0.0, 0.0),
            Vec3(0.0, 0.0, 1.0),
            Vec3(0.0, 0.0, -1.0)
        )

        for (dir in directions) {
            for (dist in 1..4) {
                val testBox = player.boundingBox.move(dir.scale(dist.toDouble()))
                if (level.noCollision(player, testBox)) {
                    // Horizontal results keep the player's exact coordinates plus the offset. The
                    // vertical results above use the block's Y instead.
                    return player.position().add(dir.scale(dist.toDouble()))
                }
            }
        }

        // No safe position found
        return null
    }

    private data class IntangibleSoundSet(
        val start: SoundEvent,
        val loop: SoundEvent,
        val end: SoundEvent
    )

    private fun getSoundSet(): IntangibleSoundSet {
        return IntangibleSoundSet(
            start = ModSounds.INTANGIBLE_OPEN.get(),
            loop = ModSounds.INTANGIBLE_LOOP.get(),
            end = ModSounds.INTANGIBLE_END.get()
        )
    }

    private fun playSound(player: ServerPlayer, sound: SoundEvent, volume: Float, pitch: Float) {
        // A null player means the sound goes to everyone nearby, including this player.
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch)
    }

    private fun getSoundId(sound: SoundEvent): String {
        return BuiltInRegistries.SOUND_EVENT.getKey(sound).toString()
    }
}
