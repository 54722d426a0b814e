package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Super Jump: Increased jump height
 */
class SuperJumpPower : ActivatedPower() {

    override val id = OtherUtil.modResource("super_jump")
    override val displayName = Component.m_237113_("Super Jump")
    override val description = listOf(
        Component.m_237113_("Launch yourself high into the air with a powerful jump"),
        Component.m_237113_("Jump height increases with power level"),
        Component.m_237113_("Level 3+: Double jump  |  Level 4+: Triple jump"),
        Component.m_237113_("Breaks surface blocks on jump from ground"),
        Component.m_237113_("Crouch on landing: Massive explosion!")
    )
    override val icon = OtherUtil.modResource("textures/power/super_jump.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.B
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // No cost
        return PowerCost(0)
    }

    /**
     * Any level outside 1..5 gets the level 1 cooldown.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Cooldown reduces with power level (3s -> 1s)
        return when (level) {
            1 -> 3000L  // 3s
            2 -> 2500L  // 2.5s
            3 -> 2000L  // 2s
            4 -> 1500L  // 1.5s
            5 -> 1000L  // 1s (minimum)
            else -> 3000L
        }
    }

    /**
     * Get max jumps allowed based on power level
     */
    private fun getMaxJumps(level: Int): Int = when (level) {
        1, 2 -> 1  // Ground jump only
        3 -> 2     // Double jump total (ground + 1 air)
        4, 5 -> 3  // Triple jump total (ground + 2 air)
        else -> 1
    }

    /**
     * Get remaining jumps for air jumps
     */
    private fun getRemainingJumps(player: ServerPlayer, level: Int): Int {
        // -1 means nothing is stored yet and is read as a full set of jumps.
        val remaining = getPowerDataInt(player, "_jumps_remaining", -1)
        return if (remaining == -1) getMaxJumps(level) else remaining
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val isGrounded = player.m_20096_()
        val jumpsRemaining = getRemainingJumps(player, level)
        val isAirJump = !isGrounded

        // Check if it's an air jump and they have jumps remaining
        if (isAirJump) {
            if (jumpsRemaining <= 0) {
                player.m_213846_(Component.m_237113_("§cNo jumps remaining!"))
                return false
            }
        }

        // Check hunger cost (in half-drumsticks) - create hunger fatigue
        val hungerCost = when (level) {
            1 -> 3.0   // 1.5 drumsticks
            2 -> 2.5   // 1.25 drumsticks
            3 -> 2.0   // 1.0 drumsticks
            4 -> 1.5   // 0.75 drumsticks
            5 -> 0.5   // 0.25 drumsticks (minimal at high levels)
            else -> 3.0
        }

        // The fraction only decides whether exhaustion is added, never how much. Level 4 (1.5)
        // takes 1 food point plus 2.0 exhaustion. Level 5 (0.5) takes 0 points plus 2.0
        // exhaustion. Levels 1-3 have no fraction.
        val fullFoodPoints = hungerCost.toInt()
        val fraction = hungerCost - fullFoodPoints
        val hasFraction = fraction >= 0.25

        if (!player.m_150110_().f_35937_) {
            val foodData = player.m_36324_()
            // The check runs before anything is consumed, so a refused jump costs nothing. Level 5
            // needs 0 full points and is never refused here.
            if (foodData.m_38702_() < fullFoodPoints) return false

            // Consume full food points
            if (fullFoodPoints > 0) {
                foodData.m_38705_(foodData.m_38702_() - fullFoodPoints)
            }

            // Consume fraction as exhaustion
            if (hasFraction) {
                player.m_36399_(2.0f)
            }
        }

        // Get jump charge from PowerData
        val compoundData = CompoundVData.getCompoundVData(player)
        // Clamping to 0..1 bounds the multiplier to 0.3..1.0. Example: level 5 at charge 0.5 gives
        // 4.0 * 0.65 = 2.6 upward velocity.
        val chargePower = compoundData.powerData.m_128457_("_charge_power").coerceIn(0f, 1f)

        // Calculate jump strength
        // Level 1: 1.5 base
        // Level 2: 2.0 base
        // Level 3: 2.5 base
        // Level 4: 3.0 base
        // Level 5: 4.0 base
        val baseJump = when (level) {
            1 -> 1.5
            2 -> 2.0
            3 -> 2.5
            4 -> 3.0
            5 -> 4.0
            else -> 1.5
        }

        // Apply charge multiplier (30%-100%)
        val jumpMultiplier = (0.3f + (chargePower * 0.7f)) // Scale multiplier from 0.3 to 1.0

        val jumpHeight = baseJump * jumpMultiplier

        // Get player's current velocity and movement input
        val currentVelocity = player.m_20184_()

        // Get WASD input for directional jumping
        val moveForward = compoundData.powerData.m_128457_("_move_forward")
        val moveStrafe = compoundData.powerData.m_128457_("_move_strafe")
        val isSprinting = compoundData.powerData.m_128471_("_is_sprinting")

        // Calculate horizontal boost in look direction
        // Extremely charged jumps get MASSIVE horizontal velocity for realistic lunges
        val horizontalMultiplier = 0.5 + (chargePower * 2.0) // Scale from 0.5 to 2.5 horizontal boost
        val lookDirection = player.m_20154_()
        val horizontalLook = Vec3(lookDirection.f_82479_, 0.0, lookDirection.f_82481_).m_82541_()

        // Calculate right direction for strafing (perpendicular to look)
        val rightDirection = Vec3(-horizontalLook.f_82481_, 0.0, horizontalLook.f_82479_)

        val horizontalBoost = if (moveForward != 0f || moveStrafe != 0f) {
            // Moving - apply directional velocity based on WASD
            // Forward/backward movement
            val forwardBoost = if (isSprinting) {
                // Example: sprinting with forward input 1 at full charge gives 1 * 1.2 * 2.5 = 3.0
                // along the look direction. Walking halves the factor to 0.6.
                horizontalLook.m_82490_((moveForward * 1.2 * horizontalMultiplier))
            } else {
                horizontalLook.m_82490_((moveForward * 0.6 * horizontalMultiplier))
            }

            // Side strafing
            val strafeBoost = rightDirection.m_82490_((-moveStrafe * (if (isSprinting) 1.2 else 0.6) * horizontalMultiplier))

            forwardBoost.m_82549_(strafeBoost)
        } else {
            // Standing still - jump straight up (no horizontal velocity)
            Vec3.f_82478_
        }

        // The vertical component replaces the current one rather than adding to it, so falling
        // speed is discarded on an air jump. Horizontal components add to existing momentum.
        val velocity = Vec3(
            currentVelocity.f_82479_ + horizontalBoost.f_82479_,
            jumpHeight,
            currentVelocity.f_82481_ + horizontalBoost.f_82481_
        )

        // Break surface blocks under player ONLY for ground jumps
        if (isGrounded) {
            // Blocks are broken before the new velocity is applied, while the position still
            // matches the ground being jumped from.
            breakSurfaceBlocks(player, level)
        }

        // Apply the jump velocity
        player.m_20256_(velocity)
        player.f_19864_ = true // Sync velocity to client
        // Fall distance restarts from the jump, so a landing is judged only by the height fallen
        // since this jump.
        player.f_19789_ = 0f // Reset fall distance

        // Store airborne state and jump data for shockwave
        setPowerData(player, "_is_airborne", true)
        setPowerData(player, "_left_ground", false)
        setPowerData(player, "_jump_power", jumpHeight.toFloat())
        setPowerData(player, "_jump_charge", chargePower)

        // Update jumps remaining
        if (isGrounded) {
            // Ground jump - reset counter
            val maxJumps = getMaxJumps(level)
            // A ground jump stores max - 1. Levels 1-2 therefore leave 0, so every air activation
            // is refused. Level 3 leaves 1 air jump and levels 4-5 leave 2.
            setPowerData(player, "_jumps_remaining", maxJumps - 1) // Use 1 for this jump
        } else {
            // Air jump - decrement counter
            setPowerData(player, "_jumps_remaining", jumpsRemaining - 1)
        }

        // Play sound and particles - pitch increases with power
        val basePitch = 1.0f
        val pitchBoost = chargePower * 0.5f // Up to +0.5 pitch
        val jumpPitch = if (isAirJump) basePitch + pitchBoost + 0.5f else basePitch + pitchBoost
        val soundType = if (isAirJump) SoundEvents.f_11893_ else SoundEvents.f_11893_
        player.m_9236_().m_5594_(null, player.m_20183_(), soundType, SoundSource.PLAYERS, if (isAirJump) 0.7f else 0.5f, jumpPitch)

        // Air jumps get different particles
        player.m_284548_().m_8767_(
            if (isAirJump) ParticleTypes.f_123810_ else ParticleTypes.f_123796_,
            player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
            20, 0.3, 0.1, 0.3, 0.1
        )

        // Show jump message for air jumps
        if (isAirJump) {
            // jumpsRemaining is the count before this jump, so one is subtracted. No message is
            // shown after the final air jump.
            val jumpsLeft = jumpsRemaining - 1
            if (jumpsLeft > 0) {
                player.m_213846_(Component.m_237113_("§b✦ AIR JUMP! §7(${jumpsLeft} left)"))
            }
        }

        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Call parent tick
        super.tick(player, level)

        // Speed effect while charging
        val compoundData = CompoundVData.getCompoundVData(player)
        val isCharging = compoundData.powerData.m_128471_("_is_charging")

        if (isCharging) {
            // Short speed effect, refreshed every tick while charging
            player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 2, 1, false, false, false))
        }

        // Check if we were airborne and just landed - apply shockwave
        val isAirborne = getPowerDataBoolean(player, "_is_airborne", false)
        // _is_airborne is set only by an activation, so the shockwave fires once, on the first
        // grounded tick after the player has left the ground, and the flag is then cleared.
        if (isAirborne && !player.m_20096_()) {
            setPowerData(player, "_left_ground", true)
        }
        if (isAirborne && player.m_20096_() && getPowerDataBoolean(player, "_left_ground", false)) {
            val jumpPower = getPowerDataFloat(player, "_jump_power", 0f)
            val jumpCharge = getPowerDataFloat(player, "_jump_charge", 0f)
            val isCrouching = player.m_6047_()

            // Apply shockwave based on landing
            applyLandingShockwave(player, level, jumpPower, jumpCharge, isCrouching)

            // Clear airborne state
            setPowerData(player, "_is_airborne", false)
            setPowerData(player, "_left_ground", false)
            setPowerData(player, "_jump_power", 0f)
            setPowerData(player, "_jump_charge", 0f)

            // Reset jumps remaining on landing
            setPowerData(player, "_jumps_remaining", getMaxJumps(level) - 1)
        }

        // Reset jumps when grounded
        if (player.m_20096_() && !isAirborne) {
            val currentJumps = getPowerDataInt(player, "_jumps_remaining", -1)
            if (currentJumps != getMaxJumps(level) - 1) {
                setPowerData(player, "_jumps_remaining", getMaxJumps(level) - 1)
            }
        }
    }

    /**
     * Apply landing shockwave effect - knockback + damage to nearby entities
     * Pushes away and damages even when not crouched
     * Crouch adds explosive stomp effect
     */
    private fun applyLandingShockwave(player: ServerPlayer, level: Int, jumpPower: Float, jumpCharge: Float, isCrouching: Boolean) {
        // Shockwave radius grows with jump charge
        val radius = 3.0 + (jumpCharge * 5.0) // 3-8 blocks for regular landings

        // Knockback and damage strength based on jump charge
        val knockbackStrength = 0.5 + (jumpCharge * 2.0) // 0.5-2.5 horizontal velocity
        val shockwaveDamage = 2.0f + (jumpCharge * 8.0f) // 2-10 damage based on charge

        // Find all nearby entities (zombies, spiders, players, etc.)
        val affectedArea = AABB.m_165882_(player.m_20182_(), radius * 2, radius * 2, radius * 2)
        // The box only pre-filters. The predicate keeps living entities within radius, measured as
        // straight-line distance.
        val nearbyEntities = player.m_9236_().m_6249_(player, affectedArea) { entity ->
            entity is LivingEntity && entity.m_20270_(player) <= radius
        }

        var entitiesHit = 0

        if (nearbyEntities.isNotEmpty()) {
            // Landing shockwave sound
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 0.8f)

            nearbyEntities.forEach { entity ->
                if (entity is LivingEntity) {
                    // Apply knockback away from player
                    val direction = entity.m_20182_().m_82546_(player.m_20182_()).m_82541_()
                    // Upward lift grows with knockback. At full charge it is 0.5 + 2.5 * 0.3 =
                    // 1.25.
                    val knockback = Vec3(direction.f_82479_ * knockbackStrength, 0.5 + knockbackStrength * 0.3, direction.f_82481_ * knockbackStrength)
                    entity.m_20256_(entity.m_20184_().m_82549_(knockback))
                    entity.f_19864_ = true // Sync velocity to client

                    // Damage the entity
                    entity.m_6469_(player.m_269291_().m_269075_(player), shockwaveDamage)

                    entitiesHit++
                }
            }

            if (entitiesHit > 0) {
                val chargePercent = (jumpCharge * 100).toInt()
            }

            // Particle effects - ground shockwave ring
            for (i in 0 until 30) {
                val angle = (i / 30.0) * Math.PI * 2
                val offsetX = Math.cos(angle) * (radius * 0.7)
                val offsetZ = Math.sin(angle) * (radius * 0.7)

                player.m_284548_().m_8767_(
                    ParticleTypes.f_123813_,
                    player.m_20185_() + offsetX, player.m_20186_() + 0.1, player.m_20189_() + offsetZ,
                    1, 0.0, 0.0, 0.0, 0.0
                )
            }
        }

        // CROUCH MODE: Explosive stomp effect
        if (isCrouching && jumpCharge > 0.3f) {
            val explosionPower = 1.0f + jumpCharge * 3.0f // 1-4 power explosion
            val pos = player.m_20182_()

            // Apply a brief resistance effect to the player before the explosion
            player.m_7292_(MobEffectInstance(MobEffects.f_19606_, 20, 4, false, false, false))

            // Create explosion at player position
            player.m_9236_().m_255391_(
                player,
                pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_,
                explosionPower,
                false, // don't create fire
                net.minecraft.world.level.Level.ExplosionInteraction.NONE // no block damage
            )

            // Stomp sound
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.6f)
        }
    }

    private fun breakSurfaceBlocks(player: ServerPlayer, level: Int) {
        // Higher levels break more blocks
        val radius = when (level) {
            1 -> 1
            2 -> 1
            3 -> 2
            4 -> 2
            5 -> 3
            else -> 1
        }

        for (x in -radius..radius) {
            for (z in -radius..radius) {
                // Get block under player's feet
                val checkPos = player.m_20183_().m_7918_(x, -1, z)
                val distance = x * x + z * z
                // Keeps cells where x² + z² <= r² + r. Radius 1 (limit 2) keeps all 9 cells.
                // Radius 2 (limit 6) drops the 4 corners, leaving 21 of 25. Radius 3 (limit 12)
                // keeps 37 of 49.
                if (distance <= radius * radius + radius) { // Slightly oval pattern for natural feel
                    val blockState = player.m_9236_().m_8055_(checkPos)
                    // Air is skipped, and so is any block whose m_60800_ value is negative.
                    if (!blockState.m_60795_() && blockState.m_60800_(player.m_9236_(), checkPos) >= 0) {
                        player.m_9236_().m_46953_(checkPos, true, player)
                    }
                }
            }
        }

        // Plays even when no block was broken.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 1.2f)
    }
}
