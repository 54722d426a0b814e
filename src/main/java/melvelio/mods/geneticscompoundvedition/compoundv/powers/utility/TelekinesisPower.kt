/*
 * Runs one activated power that picks an action each time it is used, based on the player's state:
 * freezing nearby projectiles, a radial shockwave, an immediate launch of an aimed entity, a
 * delayed push or pull, or an interaction with a block at range. canActivate and executeActivation
 * test the same pitch, m_6047_ and target conditions, so a target-less mode is never rejected for
 * lacking a target. Push and pull are deferred: scheduleAction stores the target, the action and a
 * trigger time in per-player power data, and tick reads them back on later calls, applies the
 * impulse once the time has passed, then clears them. Lookup tables map levels 1 to 5 to range,
 * strength, radius and duration, and any other level falls back to the level-1 value.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import java.util.UUID
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * Only one push or pull can be pending per player, because every schedule writes the same fixed
 * keys and a second schedule overwrites the first.
 */
class TelekinesisPower : ActivatedPower() {
    companion object {
        /**
         * Power-data keys for the pending action. scheduleAction writes all five and clearPending
         * resets them together.
         */
        private const val PENDING_KEY = "telekinesis_pending"
        private const val TARGET_KEY = "telekinesis_target"
        private const val ACTION_KEY = "telekinesis_action"
        private const val LEVEL_KEY = "telekinesis_level"
        private const val TRIGGER_AT_KEY = "telekinesis_trigger_at"
        /**
         * Only read in this class, and clamped to 0..1 before use. A missing value reads as 0,
         * which triggerShockwave raises to its 0.2 floor.
         */
        private const val CHARGE_KEY = "_charge_power"

        private const val ACTION_PUSH = "push"
        private const val ACTION_PULL = "pull"

        // Delay before a scheduled push or pull is applied.
        private const val DELAY_MS = 500L

        // Look assist for using at range (dot(playerLook, playerToTarget))
        private const val MIN_DOT = 0.6
        /**
         * A closer entity can beat a better-aimed one. With range 20, dot 0.9 at distance 10
         * scores 0.9 - 0.5 * 0.35 = 0.725, while dot 0.8 at distance 2 scores 0.8 - 0.1 * 0.35 =
         * 0.765 and wins.
         */
        private const val DISTANCE_WEIGHT = 0.35
    }

    override val id: ResourceLocation = OtherUtil.modResource("telekinesis")
    override val displayName: MutableComponent = Component.m_237113_("Telekinesis")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Push or pull entities you are looking at"),
        Component.m_237113_("Crouch and look down to charge a shockwave"),
        Component.m_237113_("Sprint + Use: Launch mobs far away"),
        Component.m_237113_("On blocks: Interact with them at range"),
        Component.m_237113_("Look up + Use: Freeze nearby projectiles!")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/telekinesis.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.A
    override val maxLevel = 5

    /**
     * The cost is the same at every level.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(1)

    /**
     * Falls from 2500 to 1600 as level rises. Level 0, a negative level or anything above 5 gets
     * the level-1 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 2500L
            2 -> 2200L
            3 -> 2000L
            4 -> 1800L
            5 -> 1600L
            else -> 2500L
        }
    }

    /**
     * The shockwave and the projectile freeze skip the target check because they need no target.
     * Every other use needs an entity or a block in sight within the same range that
     * executeActivation uses.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // The m_146909_ > 50 case also needs m_6047_, while the m_146909_ < -50 case does not.
        // Because the two thresholds cannot both hold, checking them in a different order than
        // executeActivation gives the same outcome.
        val isLookDown = player.m_6047_() && player.m_146909_() > 50f
        if (isLookDown || player.m_146909_() < -50f) {
            // Shockwave or projectile freeze!
            return super.canActivate(player, level)
        }

        val target = getLookTarget(player, getRange(level))
        // Blocks are only searched when no entity is found, the same priority executeActivation
        // follows.
        if (target == null && getLookTargetBlock(player, getRange(level)) == null) {
            return PowerActivationResult.Failure(Component.m_237113_("No valid target in sight."))
        }
        return super.canActivate(player, level)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Check if looking up for projectile freeze
        val isLookUp = player.m_146909_() < -50f
        if (isLookUp) {
            freezeNearbyProjectiles(player, level)
            playSound(player, 1.5f)
            return true
        }

        // Check if shockwave mode (crouching + look down)
        val isLookDown = player.m_6047_() && player.m_146909_() > 50f
        if (isLookDown) {
            // The clamp keeps an out-of-range stored value from scaling the shockwave beyond its
            // full-charge strength.
            val charge = getPowerDataFloat(player, CHARGE_KEY, 0f).coerceIn(0f, 1f)
            triggerShockwave(player, level, charge)
            playSound(player, 1.0f)
            return true
        }

        val target = getLookTarget(player, getRange(level))
        if (target != null) {
            // Sprinting while aiming = Launch mode
            if (player.m_20142_()) {
                launchEntity(player, target, level)
                playSound(player, 1.2f)
                return true
            }

            // Only the UUID is stored, so tick looks the entity up again when the delay ends. If
            // it is gone by then, nothing happens.
            val action = if (player.m_6047_()) ACTION_PULL else ACTION_PUSH
            scheduleAction(player, target.m_20148_(), action, level)
            // Returns true although no motion is applied yet. The sound for push and pull plays in
            // tick, not here.
            return true
        }

        // Try to interact with block if no entity in look
        val blockTarget = getLookTargetBlock(player, getRange(level))
        if (blockTarget != null) {
            interactWithBlock(player, blockTarget, level)
            playSound(player, 0.8f)
            return true
        }

        // Reached only when neither an entity nor a block lies within range along the look.
        return false
    }

    /**
     * Polled repeatedly, it acts at most once per scheduled action, because the pending flag is
     * cleared before the action is applied.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        // Execute pending tap-to-use actions after a short delay.
        val pending = getPowerDataBoolean(player, PENDING_KEY, false)
        if (!pending) return

        val triggerAt = getPowerDataLong(player, TRIGGER_AT_KEY, 0L)
        // A zero trigger time is the cleared state written by clearPending.
        if (triggerAt <= 0L) return
        if (System.currentTimeMillis() < triggerAt) return

        val targetUuidRaw = getPowerDataString(player, TARGET_KEY, "")
        val action = getPowerDataString(player, ACTION_KEY, "")
        // Clearing before the UUID and entity lookups means a bad or vanished target drops the
        // action for good, instead of being retried on every tick.
        clearPending(player)

        // UUID.fromString throws IllegalArgumentException on a malformed string. That case and a
        // missing entity both end the tick with no effect.
        val targetUuid = try {
            UUID.fromString(targetUuidRaw)
        } catch (e: IllegalArgumentException) {
            null
        } ?: return

        val serverLevel = player.m_9236_() as? ServerLevel ?: return
        // The lookup only searches the player's current level, so a target that has moved
        // elsewhere or is not a LivingEntity is skipped.
        val target = serverLevel.m_8791_(targetUuid) as? LivingEntity ?: return
        // Strength comes from the level passed to this tick call, not from the level at scheduling
        // time.
        val pushStrength = getPushStrength(level)
        if (action == ACTION_PULL) {
            pullEntity(player, target, pushStrength)
        } else {
            pushEntity(player, target, pushStrength)
        }
        playSound(player, 0.9f)
    }

    private fun scheduleAction(player: ServerPlayer, target: UUID, action: String, level: Int) {
        setPowerData(player, PENDING_KEY, true)
        setPowerData(player, TARGET_KEY, target.toString())
        setPowerData(player, ACTION_KEY, action)
        setPowerData(player, LEVEL_KEY, level)
        // The trigger time uses wall-clock milliseconds, so the 500 ms delay does not depend on
        // the tick rate.
        setPowerData(player, TRIGGER_AT_KEY, System.currentTimeMillis() + DELAY_MS)
    }

    private fun clearPending(player: ServerPlayer) {
        setPowerData(player, PENDING_KEY, false)
        setPowerData(player, TARGET_KEY, "")
        setPowerData(player, ACTION_KEY, "")
        setPowerData(player, LEVEL_KEY, 0)
        setPowerData(player, TRIGGER_AT_KEY, 0L)
    }

    /**
     * Adds to the target's current velocity rather than replacing it. Only the x and z of the
     * normalized player-to-target direction are used, so a target above or below the player gets
     * less horizontal push. At level 3 the strength is 1.4, so the lift is 0.25 + 0.28 = 0.53.
     */
    private fun pushEntity(player: ServerPlayer, target: LivingEntity, strength: Double) {
        val direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_()

        val impulse = Vec3(
            direction.f_82479_ * strength,
            0.25 + (strength * 0.2),
            direction.f_82481_ * strength
        )

        val velocity = target.m_20184_().m_82549_(impulse)
        target.m_20256_(velocity)
        target.f_19864_ = true
    }

    /**
     * Mirrors pushEntity, with the direction reversed toward the player and a smaller lift factor.
     * At level 1 the strength is 0.8, so the lift is 0.25 + 0.12 = 0.37.
     */
    private fun pullEntity(player: ServerPlayer, target: LivingEntity, strength: Double) {
        val direction = player.m_20182_().m_82546_(target.m_20182_()).m_82541_()

        val impulse = Vec3(
            direction.f_82479_ * strength,
            0.25 + (strength * 0.15),
            direction.f_82481_ * strength
        )

        val velocity = target.m_20184_().m_82549_(impulse)
        target.m_20256_(velocity)
        target.f_19864_ = true
    }

    /**
     * Unlike push and pull, this overwrites the target's velocity instead of adding to it. At
     * level 5 the strength is 2.2 * 2.5 = 5.5, giving a vertical component of 1.0 + 1.65 = 2.65.
     */
    private fun launchEntity(player: ServerPlayer, target: LivingEntity, level: Int) {
        val strength = getPushStrength(level) * 2.5 // Stronger than normal push
        val direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_()

        val impulse = Vec3(
            direction.f_82479_ * strength,
            1.0 + (strength * 0.3), // Launch high into air
            direction.f_82481_ * strength
        )

        target.m_20256_(impulse)
        target.f_19864_ = true

        // Visual effect
        val serverLevel = player.m_284548_()
        serverLevel.m_8767_(
            ParticleTypes.f_123813_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            10, 0.5, 0.5, 0.5, 0.0
        )

        player.m_213846_(Component.m_237113_("§d✦ MOB LAUNCHED!"))
    }

    /**
     * Casts from the eye along the look vector out to range and ignores fluids. The position is
     * returned only when the hit is a block and its state fails the m_60795_ check.
     */
    private fun getLookTargetBlock(player: ServerPlayer, range: Double): BlockPos? {
        val eye = player.m_20299_(1.0f)
        val end = eye.m_82549_(player.m_20154_().m_82490_(range))

        val hit = player.m_9236_().m_45547_(
            ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
            )
        )

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            val pos = hit.m_82425_()
            val state = player.m_9236_().m_8055_(pos)
            if (!state.m_60795_()) {
                return pos
            }
        }

        return null
    }

    /**
     * The hit result is built at the block's centre with Direction.UP, whatever face the ray
     * actually struck. The return value of m_60664_ is ignored, so the particles and the message
     * appear even if the block does nothing.
     */
    private fun interactWithBlock(player: ServerPlayer, blockPos: BlockPos, level: Int) {
        val serverLevel = player.m_284548_()
        val state = serverLevel.m_8055_(blockPos)

        // Simulate block interaction (like pressing a button, opening a door)
        val hitResult = BlockHitResult(
            Vec3.m_82512_(blockPos),
            Direction.UP,
            blockPos,
            false
        )

        state.m_60664_(
            serverLevel,
            player,
            InteractionHand.MAIN_HAND,
            hitResult
        )

        // Visual feedback
        serverLevel.m_8767_(
            ParticleTypes.f_123808_,
            blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5,
            15, 0.3, 0.3, 0.3, 0.1
        )

        player.m_213846_(Component.m_237113_("§b✦ Interacted with block at range"))
    }

    /**
     * Charge scales the base strength from 60% to 100%. At level 3 the base is 1.4, so a charge of
     * 0 is raised to 0.2 and gives 1.4 * 0.6 = 0.84, while a full charge gives 1.4.
     */
    private fun triggerShockwave(player: ServerPlayer, level: Int, chargePower: Float) {
        val radius = getShockwaveRadius(level)
        val baseStrength = getShockwaveStrength(level)
        // Charge scales strength, with a floor of 0.2.
        val strength = baseStrength * (0.5 + 0.5 * max(0.2f, chargePower))

        // The box is 2 * radius on each side around the player. The predicate then keeps only
        // entities whose m_20270_ to the player is within radius.
        val area = AABB.m_165882_(player.m_20182_(), radius * 2, radius * 2, radius * 2)
        val entities = player.m_9236_().m_6249_(player, area) {
            it is LivingEntity && it.m_6084_() && it != player && it.m_20270_(player) <= radius
        }

        // Each entity gets an impulse added to its velocity, pointing away from the player, with
        // horizontal size from the normalized direction's x and z.
        for (entity in entities) {
            entity as LivingEntity
            val direction = entity.m_20182_().m_82546_(player.m_20182_()).m_82541_()

            val impulse = Vec3(
                direction.f_82479_ * strength,
                0.3 + (strength * 0.2),
                direction.f_82481_ * strength
            )

            entity.m_20256_(entity.m_20184_().m_82549_(impulse))
            entity.f_19864_ = true
        }
    }

    /**
     * Works in two stages. First, ProjectileUtil tests entities along the look ray within a box
     * swept along the look and grown by 2.5, limited by range squared. If that finds no
     * LivingEntity, a scored scan of nearby entities follows.
     */
    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val eye = player.m_20299_(1.0f)
        val end = eye.m_82549_(player.m_20154_().m_82490_(range))
        val searchBox = player.m_20191_()
            .m_82369_(player.m_20154_().m_82490_(range))
            .m_82400_(2.5)

        val hit = ProjectileUtil.m_37287_(
            player,
            eye,
            end,
            searchBox,
            { entity ->
                entity is LivingEntity && entity != player
            },
            range * range
        )

        (hit?.m_82443_() as? LivingEntity)?.let { return it }

        val level = player.m_9236_()
        // The search box is a cube around the player, so the distance check below removes its
        // corners.
        val searchArea = player.m_20191_().m_82400_(range)
        val candidates = level.m_6249_(player, searchArea) {
            it is LivingEntity && it.m_6084_() && it != player
        }
        if (candidates.isEmpty()) return null

        val look = player.m_20154_().m_82541_()
        var best: LivingEntity? = null
        var bestScore = -1.0

        for (entity in candidates) {
            entity as LivingEntity
            val delta = entity.m_146892_().m_82546_(eye)
            val distance = delta.m_82553_()
            // Skipping distances at or below 0.1 keeps a near-zero delta from being normalized.
            if (distance > range || distance <= 0.1) {
                continue
            }
            // Both vectors are normalized, so the dot product is the cosine of the angle off the
            // look line. MIN_DOT 0.6 admits roughly 53 degrees either side.
            val dot = look.m_82526_(delta.m_82541_())
            if (dot < MIN_DOT) {
                continue
            }
            val score = dot - (distance / range) * DISTANCE_WEIGHT
            if (score > bestScore) {
                bestScore = score
                best = entity
            }
        }

        return best
    }

    /**
     * Range grows by 4 per level, from 12 to 28. canActivate and executeActivation both use it, so
     * they search the same distance.
     */
    private fun getRange(level: Int): Double {
        return when (level) {
            1 -> 12.0
            2 -> 16.0
            3 -> 20.0
            4 -> 24.0
            5 -> 28.0
            else -> 12.0
        }
    }

    /**
     * Shared by push, pull and, multiplied by 2.5, launch.
     */
    private fun getPushStrength(level: Int): Double {
        return when (level) {
            1 -> 0.8
            2 -> 1.1
            3 -> 1.4
            4 -> 1.8
            5 -> 2.2
            else -> 0.8
        }
    }

    private fun getShockwaveRadius(level: Int): Double {
        return when (level) {
            1 -> 3.0
            2 -> 4.0
            3 -> 5.5
            4 -> 6.5
            5 -> 8.0
            else -> 3.0
        }
    }

    private fun getShockwaveStrength(level: Int): Double {
        return when (level) {
            1 -> 0.8
            2 -> 1.1
            3 -> 1.4
            4 -> 1.7
            5 -> 2.0
            else -> 0.8
        }
    }

    /**
     * A projectile counts when it is inside the box and its m_20270_ to the player is within
     * freezeRadius. With none found, only the message is sent, with no sound suppression, since
     * executeActivation plays the sound either way.
     */
    private fun freezeNearbyProjectiles(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_284548_()
        val freezeRadius = getFreezeRadius(level)
        val freezeDuration = getFreezeDuration(level)

        // Find projectiles within radius
        val area = AABB.m_165882_(player.m_20182_(), freezeRadius * 2, freezeRadius * 2, freezeRadius * 2)
        val projectiles = serverLevel.m_6249_(
            player,
            area
        ) { entity ->
            entity is Projectile && entity.m_20270_(player) <= freezeRadius
        }

        if (projectiles.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cNo projectiles nearby to freeze!"))
            return
        }

        var frozenCount = 0
        for (entity in projectiles) {
            // This repeats the predicate's type test and supplies the smart cast the calls below
            // need.
            if (entity is Projectile) {
                // Freeze the projectile by stopping its movement
                entity.m_20256_(Vec3.f_82478_)
                entity.f_19864_ = true

                // Keep it hanging in the air
                entity.m_20242_(true)
                entity.m_20148_()
                entity.m_20068_()
                // Gravity comes back once the level's freeze duration has passed.
                SchedulerExtensions.scheduleTaskInTicks(serverLevel, freezeDuration) { entity.m_20242_(false) }

                // Ice particles around frozen projectile
                serverLevel.m_8767_(
                    ParticleTypes.f_175821_,
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    10, 0.2, 0.2, 0.2, 0.02
                )

                frozenCount++
            }
        }

        // Visual effect - ice dome around caster
        for (i in 0 until 30) {
            val angle = (i / 30.0) * Math.PI * 2
            val height = player.m_217043_().m_188500_() * 3.0 - 1.5
            val x = player.m_20185_() + freezeRadius * cos(angle)
            val z = player.m_20189_() + freezeRadius * sin(angle)
            serverLevel.m_8767_(
                ParticleTypes.f_123810_,
                x, player.m_20186_() + height, z,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }

        // frozenCount is at least 1 here because the empty case returned earlier, so the plural
        // "s" appears only from two upward.
        player.m_213846_(Component.m_237113_("§b✦ Froze $frozenCount projectile${if (frozenCount > 1) "s" else ""}!"))
    }

    private fun getFreezeRadius(level: Int): Double {
        return when (level) {
            1 -> 4.0
            2 -> 5.0
            3 -> 6.0
            4 -> 7.0
            5 -> 8.0
            else -> 4.0
        }
    }

    /**
     * Values go up by 20 per level and are passed straight to scheduleTaskInTicks.
     */
    private fun getFreezeDuration(level: Int): Int {
        return when (level) {
            1 -> 40
            2 -> 60
            3 -> 80
            4 -> 100
            5 -> 120
            else -> 40
        }
    }

    /**
     * Plays at the player's block position with a fixed pitch of 1.0. Only the volume changes
     * between modes.
     */
    private fun playSound(player: ServerPlayer, volume: Float) {
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.TELEKINESIS.get(), SoundSource.PLAYERS, volume, 1.0f)
    }
}
