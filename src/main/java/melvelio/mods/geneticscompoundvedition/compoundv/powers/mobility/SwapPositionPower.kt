package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.Vec3

/**
 * Swap Position Power (B-Tier)
 * 
 * Two-mode teleportation system:
 * 1. NORMAL MODE: Use on a looked-at entity in range, the player and the entity swap positions
 * 2. SWAP TWO MODE: Crouch + use to mark a first entity, then use the power on a second entity to swap both
 * 
 * Survival: Hunger-based costs (free in creative)
 * Level Scaling: Shorter cooldown, longer range, less hunger
 * - Level 1: 24 blocks range
 * - Level 5: 100 blocks range
 */
@Suppress("DEPRECATION")
class SwapPositionPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("swap_position")
    override val displayName: MutableComponent = Component.literal("Swap Position")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Swap position with a target you are looking at"),
        Component.literal("Crouch + Use: Mark first entity"),
        Component.literal("Use (with mark): Swap two marked entities!"),
        Component.literal("Range and cost scale with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/swap_position.png")
    override val category: PowerCategory = PowerCategory.MOBILITY
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    companion object {
        private const val MARKED_ENTITY_KEY = "swap_marked_entity"
        private const val MARK_TIME_KEY = "swap_mark_time"
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Returns zero because hunger is charged inside executeActivation and swapTwoEntities
        // instead.
        return PowerCost(0, 0)
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Durations are in milliseconds. Unlisted levels fall back to the level 1 value.
        return when (level) {
            1 -> 3000L  // 3s
            2 -> 2500L  // 2.5s
            3 -> 2000L  // 2s
            4 -> 1500L  // 1.5s
            5 -> 1000L  // 1s
            else -> 3000L
        }
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val range = getRange(level)
        
        // First, check if there's a target in range
        val target = getLookTarget(player, range)
        
        // The target check runs before the crouch check, so both marking and swapping require a
        // living entity in sight.
        if (target == null) {
            player.sendSystemMessage(
                Component.literal("§cNo valid target in sight.")
            )
            return false
        }
        
        // MODE 1: Crouch + Click = Mark first entity
        if (player.isShiftKeyDown) {
            markFirstEntity(player, target)
            return true
        }
        
        // A marked entity means SWAP TWO mode
        val markedEntityUuid = getPowerDataString(player, MARKED_ENTITY_KEY, "")
        // A stored mark always routes here, so normal swapping is unavailable until the mark is
        // cleared. Self-swap and low-hunger failures keep the mark; only a bad UUID, an invalid
        // entity, expiry or a completed swap clear it.
        if (markedEntityUuid.isNotEmpty()) {
            // Second target must be within power range to execute the swap
            return swapTwoEntities(player, markedEntityUuid, target, level)
        }
        
        // MODE 2: Normal click = Swap Position with looked-at entity
        val hungerCost = when (level) {
            1 -> 3.0
            2 -> 2.5
            3 -> 2.0
            4 -> 1.5
            5 -> 0.5
            else -> 3.0
        }
        
        // Splits the cost into whole food points plus a half. For example, 2.5 gives 2 points
        // deducted and 2.0 exhaustion, while 0.5 deducts nothing and only adds exhaustion.
        val hungerInt = hungerCost.toInt()
        val hasHalf = hungerCost - hungerInt >= 0.25
        
        // Check if player has enough hunger (skip in creative)
        if (!player.abilities.instabuild) {
            // Only the whole-point part is checked, so at level 5 the swap succeeds even with an
            // empty food bar.
            if (player.foodData.foodLevel < hungerInt) {
                player.sendSystemMessage(
                    Component.literal("§cNot enough hunger! Need $hungerCost hunger points.")
                )
                return false
            }
            
            if (hungerInt > 0) {
                player.foodData.foodLevel -= hungerInt
            }
            if (hasHalf) {
                player.causeFoodExhaustion(2.0f)
            }
        }
        
        // Store original positions
        val playerPos = player.position()
        val playerYRot = player.yRot
        val playerXRot = player.xRot
        val targetPos = target.position()
        val targetYRot = target.yRot
        val targetXRot = target.xRot
        
        // Swap positions!
        player.teleportTo(targetPos.x, targetPos.y, targetPos.z)
        player.yRot = targetYRot
        player.xRot = targetXRot
        player.yBodyRot = targetYRot
        // Clears accumulated fall distance so the swap does not turn a prior fall into landing
        // damage.
        player.fallDistance = 0.0f
        
        target.teleportTo(playerPos.x, playerPos.y, playerPos.z)
        target.yRot = playerYRot
        target.xRot = playerXRot
        target.yBodyRot = playerYRot
        target.fallDistance = 0.0f
        
        // Reset velocities to prevent unwanted movement
        player.deltaMovement = Vec3.ZERO
        target.deltaMovement = Vec3.ZERO
        
        // Play teleport sounds
        player.level().playSound(null, player.blockPosition(), ModSounds.SWAP.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.level().playSound(null, target.blockPosition(), ModSounds.SWAP.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        
        return true
    }

    /**
     * Get teleport range based on power level.
     * Level 1: 24 blocks, Level 5: 100 blocks
     */
    private fun getRange(level: Int): Double {
        // Range grows by 19 blocks per level, from 24 to 100. Unlisted levels get 24.
        return when (level) {
            1 -> 24.0
            2 -> 43.0
            3 -> 62.0
            4 -> 81.0
            5 -> 100.0
            else -> 24.0
        }
    }

    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val eyePos = player.getEyePosition(1.0f)
        val lookVec = player.lookAngle
        val endPos = player.level().clip(
            ClipContext(eyePos, eyePos.add(lookVec.scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        ).location
        
        // Use a generous AABB around the look path for the ray trace
        val searchBox = player.boundingBox.expandTowards(lookVec.scale(range)).inflate(2.5)
        val hitResult = ProjectileUtil.getEntityHitResult(
            player, eyePos, endPos, searchBox,
            { it is LivingEntity && it != player }, range * range
        )
        
        val rayTraceTarget = hitResult?.entity as? LivingEntity
        if (rayTraceTarget != null) return rayTraceTarget
        
        // Fallback: Look for closest entity in a cone with very lenient threshold
        val entities = player.level().getEntities(player, searchBox) { entity ->
            entity is LivingEntity && entity.isAlive && entity != player
        }
        
        if (entities.isEmpty()) return null
        
        // Find the closest entity that is "looked at" - very lenient threshold
        var bestTarget: LivingEntity? = null
        // Starts below zero so the first entity passing the dot check always wins.
        var bestScore = -1.0
        
        for (entity in entities) {
            // This cast cannot fail because the filter above admitted only LivingEntity.
            val livingEntity = entity as LivingEntity
            val toEntity = livingEntity.eyePosition.subtract(eyePos)
            val dist = toEntity.length()
            
            // Entities beyond range are skipped, as are those whose eyes nearly coincide with the
            // player's, where normalizing would be meaningless.
            if (dist > range || dist <= 0.1) continue
            if (!player.hasLineOfSight(livingEntity)) continue
            
            val toEntityNorm = toEntity.normalize()
            val dot = lookVec.dot(toEntityNorm)
            
            // Very lenient - entity just needs to be somewhat in view
            if (dot < 0.3) continue
            
            // Favours entities near the view centre and closer ones. With dot 0.9 at 12 of 24
            // blocks, the score is 0.9 / 1.5 = 0.6.
            val score = dot / (1.0 + dist / range)
            if (score > bestScore) {
                bestScore = score
                bestTarget = livingEntity
            }
        }
        
        return bestTarget
    }
    
    /**
     * Mark the first entity for swapping.
     * Crouch + Use activates this mode.
     */
    private fun markFirstEntity(player: ServerPlayer, target: LivingEntity) {
        // The UUID is stored as a string and the time as epoch milliseconds. Both are read back by
        // swapTwoEntities.
        setPowerData(player, MARKED_ENTITY_KEY, target.uuid.toString())
        setPowerData(player, MARK_TIME_KEY, System.currentTimeMillis())
        
        player.sendSystemMessage(
            Component.literal("§d✦ Marked ${target.name.string} as Target A!")
        )
        player.sendSystemMessage(
            Component.literal("§7→ Look at another entity and use power to swap them")
        )
        
        // Visual feedback
        (player.serverLevel()).sendParticles(
            ParticleTypes.END_ROD,
            target.x, target.y + target.bbHeight * 0.5, target.z,
            20, 0.5, 0.5, 0.5, 0.1
        )
    }
    
    /**
     * Swap two marked entities together.
     * The second target must be within the power's range.
     * Fires on the click that finds the second entity.
     */
    private fun swapTwoEntities(player: ServerPlayer, markedEntityUuid: String, targetB: LivingEntity, level: Int): Boolean {
        // Find the first marked entity by UUID
        val markedUuid = try {
            // A malformed stored string cannot recover, so the mark is dropped silently.
            UUID.fromString(markedEntityUuid)
        } catch (e: IllegalArgumentException) {
            clearMark(player)
            return false
        }
        
        // Looks only in the player's current level. An entity elsewhere or unloaded yields null
        // and clears the mark.
        val targetA = player.serverLevel().getEntity(markedUuid) as? LivingEntity
        
        if (targetA == null || !targetA.isAlive) {
            player.sendSystemMessage(
                Component.literal("§cMarked entity is no longer valid!")
            )
            clearMark(player)
            return false
        }
        
        // Cannot swap entity with itself
        if (targetA.uuid == targetB.uuid) {
            player.sendSystemMessage(
                Component.literal("§cCannot swap an entity with itself!")
            )
            return false
        }
        
        // Check mark timeout (30 seconds)
        val markTime = getPowerDataLong(player, MARK_TIME_KEY, 0L)
        // A missing time defaults to 0, which always counts as expired. The window is 30000 ms, or
        // 30 seconds.
        if (System.currentTimeMillis() - markTime > 30000L) {
            player.sendSystemMessage(
                Component.literal("§cMark expired! Re-mark first entity.")
            )
            clearMark(player)
            return false
        }
        
        // Check hunger (higher cost for swap two)
        val hungerCost = when (level) {
            1 -> 5.0
            2 -> 4.0
            3 -> 3.0
            4 -> 2.0
            5 -> 1.0
            else -> 5.0
        }
        
        // Every listed cost here is whole, so only an unlisted level would add exhaustion.
        val hungerInt = hungerCost.toInt()
        val hasHalf = hungerCost - hungerInt >= 0.25
        
        if (!player.abilities.instabuild) {
            if (player.foodData.foodLevel < hungerInt) {
                player.sendSystemMessage(
                    Component.literal("§cNot enough hunger! Need $hungerCost hunger points.")
                )
                return false
            }
            
            if (hungerInt > 0) {
                player.foodData.foodLevel -= hungerInt
            }
            if (hasHalf) {
                player.causeFoodExhaustion(2.0f)
            }
        }
        
        // Store original positions
        val posA = targetA.position()
        val yRotA = targetA.yRot
        val xRotA = targetA.xRot
        val posB = targetB.position()
        val yRotB = targetB.yRot
        val xRotB = targetB.xRot
        
        // Swap positions!
        targetA.teleportTo(posB.x, posB.y, posB.z)
        targetA.yRot = yRotB
        targetA.xRot = xRotB
        targetA.yBodyRot = yRotB
        targetA.fallDistance = 0.0f
        targetA.deltaMovement = Vec3.ZERO
        
        targetB.teleportTo(posA.x, posA.y, posA.z)
        targetB.yRot = yRotA
        targetB.xRot = xRotA
        targetB.yBodyRot = yRotA
        targetB.fallDistance = 0.0f
        targetB.deltaMovement = Vec3.ZERO
        
        // Play teleport sounds at both locations
        player.level().playSound(null, posA.x, posA.y, posA.z, ModSounds.SWAP.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.level().playSound(null, posB.x, posB.y, posB.z, ModSounds.SWAP.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        
        // Visual feedback at both locations
        (player.serverLevel()).sendParticles(
            ParticleTypes.PORTAL,
            posA.x, posA.y + 1, posA.z,
            30, 0.5, 0.5, 0.5, 0.5
        )
        (player.serverLevel()).sendParticles(
            ParticleTypes.PORTAL,
            posB.x, posB.y + 1, posB.z,
            30, 0.5, 0.5, 0.5, 0.5
        )
        
        player.sendSystemMessage(
            Component.literal("§d✦ Swapped ${targetA.name.string} ⇄ ${targetB.name.string}!")
        )
        
        // Clear the mark
        clearMark(player)
        return true
    }
    
    /**
     * Clear the marked entity.
     */
    private fun clearMark(player: ServerPlayer) {
        // An empty string is the "no mark" state tested by isNotEmpty in executeActivation.
        setPowerData(player, MARKED_ENTITY_KEY, "")
        setPowerData(player, MARK_TIME_KEY, 0L)
    }
}
