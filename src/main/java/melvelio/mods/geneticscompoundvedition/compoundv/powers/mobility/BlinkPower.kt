package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * Blink power - teleport forward in look direction.
 */
class BlinkPower : ActivatedPower() {
    
    override val id: ResourceLocation = OtherUtil.modResource("blink")
    override val displayName: MutableComponent = Component.literal("Blink")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Instantly teleport in your look direction"),
        Component.literal("Range increases with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/blink.png")
    override val category: PowerCategory = PowerCategory.MOBILITY
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5
    
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Higher levels cost less hunger; levels outside 1 to 5 use the level 1 cost. Cooldown and
        // distance below use the same fallback.
        val hungerCost = when (level) {
            1 -> 3
            2 -> 2
            3 -> 2
            4 -> 1
            5 -> 1
            else -> 3
        }
        return PowerCost(hunger = hungerCost)
    }
    
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 15000L  // 15 seconds
            2 -> 8000L   // 8 seconds
            3 -> 4000L   // 4 seconds
            4 -> 2000L   // 2 seconds
            5 -> 1000L   // 1 second
            else -> 15000L
        }
    }
    
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val maxDistance = when (level) {
            1 -> 10.0
            2 -> 15.0
            3 -> 20.0
            4 -> 25.0
            5 -> 30.0
            else -> 10.0
        }
        
        val currentVelocity = player.deltaMovement
        val data = CompoundVData.getCompoundVData(player)
        
        // Read Input Logic
        val moveForward = data.powerData.getFloat("_move_forward")
        val moveStrafe = data.powerData.getFloat("_move_strafe")
        
        val eyePosition = player.getEyePosition(1.0f)
        val lookVector = player.lookAngle
        
        // Calculate horizontal directions
        // Flatten Y to ensure dodge is horizontal relative to player feet
        val lookHorizontal = Vec3(lookVector.x, 0.0, lookVector.z).normalize()
        // Looking straight up or down leaves no horizontal look component, so both vectors become
        // zero and a backward or strafe dodge does not move.
        val rightHorizontal = Vec3(-lookHorizontal.z, 0.0, lookHorizontal.x).normalize()
        
        // Determine Blink Direction
        // Default: Forward
        // Dodge priority: Backward > Right > Left > Forward
        val blinkDirection = if (moveForward < -0.1f) {
            // Backward (Dodge)
            lookHorizontal.scale(-5.0)
        } else if (moveStrafe > 0.1f) {
            // Right Strafe
            rightHorizontal.scale(-5.0)
        } else if (moveStrafe < -0.1f) {
            // Left Strafe
            rightHorizontal.scale(5.0)
        } else {
            // Forward
            lookVector.scale(maxDistance)
        }
        
        // Dodges always move 5 blocks whatever the level; only the forward blink uses maxDistance.
        // The point is measured from the eyes; the feet go eye height below it, or onto a block top
        // that is nearer below it.
        val targetPosition = eyePosition.add(blinkDirection)
        
        // Check for solid blocks using raycast to prevent getting stuck in walls
        val clipContext = ClipContext(
            eyePosition,
            targetPosition,
            ClipContext.Block.COLLIDER, // Use collider for more accurate collision
            ClipContext.Fluid.NONE,
            player
        )
        
        val hitResult = player.level().clip(clipContext)
        
        var teleportPos = if (hitResult.type == HitResult.Type.MISS) {
            // No hit, safe to blink
            targetPosition
        } else {
            // Hit something, blink to just before it
            hitResult.location.subtract(blinkDirection.normalize().scale(0.5))
        }
        // Convert from eye height to feet position for teleportTo
        val feetPos = teleportPos.add(0.0, -player.eyeHeight.toDouble(), 0.0)
        val feetHit = player.level().clip(ClipContext(teleportPos, feetPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
        teleportPos = if (feetHit.type == HitResult.Type.BLOCK) feetHit.location else feetPos
        
        // Ground Snap for Dodges (Backward, Left, Right)
        if (moveForward < -0.1f || moveStrafe > 0.1f || moveStrafe < -0.1f) {
            // Check for ground below target position to stand up
            val downwardStart = teleportPos.add(0.0, 1.0, 0.0) // Start slightly above
            // The ground ray runs from 1 block above to 5 blocks below the target.
            val downwardEnd = teleportPos.add(0.0, -5.0, 0.0) // Check down
            
            val downwardClip = ClipContext(
                downwardStart,
                downwardEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
            )
            
            val groundHit = player.level().clip(downwardClip)
            // With no block in that span the position is kept as is, even in mid-air.
            if (groundHit.type == HitResult.Type.BLOCK) {
                // Snap to top of block
                teleportPos = Vec3(teleportPos.x, groundHit.location.y, teleportPos.z)
            }
        }
        
        // Teleport player
        player.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z)
        // Clears fall distance so falling before the blink is not counted on landing.
        player.fallDistance = 0.0f
        // Restores the velocity read before the teleport so the blink keeps momentum; hurtMarked
        // makes the server send that motion to the client.
        player.deltaMovement = currentVelocity
        player.hurtMarked = true
        
        // Play both start and end sounds
        player.level().playSound(
            null,
            player.xOld, player.yOld, player.zOld,
            ModSounds.BLINK.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )
        
        player.level().playSound(
            null,
            teleportPos.x, teleportPos.y, teleportPos.z,
            ModSounds.BLINK.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.2f // Slightly higher pitch for end sound
        )
        
        // Nausea effect (longer duration for lower levels, scaled for lv5)
        val nauseaTicks = when (level) {
            1 -> 60
            2 -> 40
            3 -> 20
            4 -> 5
            else -> 0  // Level 5: no nausea at all
        }
        // Amplifier 1 is Nausea II.
        val nauseaAmp = if (level == 1) 1 else 0  // Level 1 has stronger nausea
        if (nauseaTicks > 0) {
            // No ambient flag, no particles and no icon.
            player.addEffect(MobEffectInstance(
                MobEffects.CONFUSION,
                nauseaTicks,
                nauseaAmp,
                false,
                false,
                false
            ))
        }
        
        // Always reports success; a blocked ray shortens the blink instead of cancelling it.
        return true
    }
}
