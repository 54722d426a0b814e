/*
 * Lets a player pick a living entity they are looking at and force one of twelve commands on it
 * for a time that grows with power level. Activating while crouched only cycles the selected
 * command. Otherwise canActivate and executeActivation each look up the target, and
 * executeActivation stores the target UUID, command, deadline and optional guard position in the
 * player's power data. tick reads that data back on each call, ends control once the deadline
 * passes or the target cannot be found alive, and sends the stored command to its handler.
 * One-shot commands share a done flag so they act once per activation.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

class MindControlPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("mind_control")
    override val displayName: MutableComponent = Component.literal("Mind Control")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Force a target to follow a simple command"),
        Component.literal("Crouch + Power to cycle the command")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/mind_control.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.B
    /**
     * The level tables below (cost, cooldown, range, duration) list levels 1 to 5 and map any
     * other level to the level 1 value.
     */
    override val maxLevel: Int = 5

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // A crouched activation stops after cycling the command and returns false without calling
        // the base activation. A control that is already running keeps going with the new command,
        // because tick reads ACTION_KEY on every call.
        if (player.isCrouching) {
            cycleAction(player)
            return false
        }
        return super.onActivate(player, level)
    }

    /**
     * Keys into the controlling player's power data; all control state lives there, not in fields
     * of this object.
     */
    companion object {
        private const val ACTIVE_KEY = "mind_control_active"
        private const val TARGET_KEY = "mind_control_target"
        private const val ACTION_KEY = "mind_control_action"
        private const val END_TIME_KEY = "mind_control_end"
        /**
         * Set by disarm, drop inventory and sleep so their one-time part runs once per activation;
         * executeActivation and clearControl reset it to false.
         */
        private const val ACTION_DONE_KEY = "mind_control_action_done"
        private const val GUARD_X_KEY = "mind_control_guard_x"
        private const val GUARD_Y_KEY = "mind_control_guard_y"
        private const val GUARD_Z_KEY = "mind_control_guard_z"
        /**
         * clearControl never resets this, so the 650 ms jump spacing also holds across
         * back-to-back activations.
         */
        private const val LAST_JUMP_KEY = "mind_control_last_jump"

        private const val ACTION_MOVE_FORWARD = "move_forward"
        private const val ACTION_RUN_AWAY = "run_away"
        private const val ACTION_FREEZE = "freeze"
        private const val ACTION_HELP_ME = "help_me"
        private const val ACTION_DISARM = "disarm"
        private const val ACTION_LOOK_AT_ME = "look_at_me"
        private const val ACTION_FOLLOW = "follow"
        private const val ACTION_GUARD_SPOT = "guard_spot"
        private const val ACTION_JUMP_LOOP = "jump_loop"
        private const val ACTION_DROP_INVENTORY = "drop_inventory"
        private const val ACTION_CONFUSE = "confuse"
        private const val ACTION_SLEEP = "sleep"

        /**
         * This order sets the cycling order in cycleAction, and index 0 is the default when no
         * command has been stored yet.
         */
        private val ACTIONS = listOf(
            ACTION_MOVE_FORWARD,
            ACTION_RUN_AWAY,
            ACTION_FREEZE,
            ACTION_HELP_ME,
            ACTION_DISARM,
            ACTION_LOOK_AT_ME,
            ACTION_FOLLOW,
            ACTION_GUARD_SPOT,
            ACTION_JUMP_LOOP,
            ACTION_DROP_INVENTORY,
            ACTION_CONFUSE,
            ACTION_SLEEP
        )

        /**
         * Lowest cosine between the look vector and the direction to a candidate; 0.6 admits
         * entities within about 53 degrees of the crosshair.
         */
        private const val MIN_DOT = 0.6
        /**
         * Penalty at full range: a candidate at the edge of range loses 0.35 from its alignment
         * score, and one at half range loses 0.175.
         */
        private const val DISTANCE_WEIGHT = 0.35
    }

    /**
     * Levels 1 and 2 cost 2 hunger; levels 3 to 5 cost 1.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        val hunger = when (level) {
            1 -> 2
            2 -> 2
            3 -> 1
            4 -> 1
            5 -> 1
            else -> 2
        }
        return PowerCost(hunger = hunger)
    }

    /**
     * Falls by 2000 per level, from 10000 at level 1 to 2000 at level 5.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 10_000L
            2 -> 8_000L
            3 -> 6_000L
            4 -> 4_000L
            5 -> 2_000L
            else -> 10_000L
        }
    }

    /**
     * A crouched call succeeds without any target search, so cycling is never refused for lack of
     * a target.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        if (player.isCrouching) return PowerActivationResult.Success
        val range = getRange(level)
        // Only checks that some target exists. executeActivation searches again, so it may pick a
        // different entity if things moved in between.
        getLookTarget(player, range)
            ?: return PowerActivationResult.Failure(Component.literal("No valid target in sight."))

        return super.canActivate(player, level)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val range = getRange(level)
        val target = getLookTarget(player, range) ?: return false
        // The command is chosen before activation by cycleAction; writing it back below stores the
        // default when nothing was set yet.
        val action = getPowerDataString(player, ACTION_KEY, ACTIONS[0])

        setPowerData(player, ACTIVE_KEY, true)
        setPowerData(player, ACTION_DONE_KEY, false)
        setPowerData(player, TARGET_KEY, target.uuid.toString())
        setPowerData(player, ACTION_KEY, action)
        // Wall-clock deadline. For example, level 3 gives now + 9000 ms, and tick compares it
        // against System.currentTimeMillis().
        setPowerData(player, END_TIME_KEY, System.currentTimeMillis() + getDurationMs(level))

        // Only the guard command fixes a spot, taken from where the target stands when control
        // starts.
        if (action == ACTION_GUARD_SPOT) {
            setPowerData(player, GUARD_X_KEY, target.x.toFloat())
            setPowerData(player, GUARD_Y_KEY, target.y.toFloat())
            setPowerData(player, GUARD_Z_KEY, target.z.toFloat())
        }

        player.sendSystemMessage(Component.literal("Mind control: ${actionLabel(action)}"))
        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        val active = getPowerDataBoolean(player, ACTIVE_KEY, false)
        if (!active) return

        val endTime = getPowerDataLong(player, END_TIME_KEY, 0L)
        // A zero or missing deadline means control was already cleared, so it is treated the same
        // as an expired one.
        if (endTime <= 0L || System.currentTimeMillis() >= endTime) {
            clearControl(player)
            return
        }

        val targetUuid = getPowerDataString(player, TARGET_KEY, "")
        val action = getPowerDataString(player, ACTION_KEY, "")
        // A blank or malformed UUID string throws here. It becomes null, and the run block then
        // ends control.
        val uuid = try {
            UUID.fromString(targetUuid)
        } catch (_: IllegalArgumentException) {
            null
        } ?: run {
            clearControl(player)
            return
        }

        // The entity is looked up only in the controller's current level. A target in another
        // dimension, unloaded or dead ends control.
        val serverLevel = player.level() as? ServerLevel
        val target = serverLevel?.getEntity(uuid) as? LivingEntity
        if (target == null || !target.isAlive) {
            clearControl(player)
            return
        }

        // A command string that matches no branch in applyAction leaves the target untouched until
        // the deadline.
        applyAction(player, target, action)
    }

    private fun applyAction(controller: ServerPlayer, target: LivingEntity, action: String) {
        when (action) {
            ACTION_MOVE_FORWARD -> moveForward(target)
            ACTION_RUN_AWAY -> runAway(controller, target)
            ACTION_FREEZE -> freezeTarget(target)
            ACTION_HELP_ME -> helpMe(controller, target)
            ACTION_DISARM -> disarmTarget(controller, target)
            ACTION_LOOK_AT_ME -> lookAtController(controller, target)
            ACTION_FOLLOW -> followController(controller, target)
            ACTION_GUARD_SPOT -> guardSpot(controller, target)
            ACTION_JUMP_LOOP -> jumpLoop(controller, target)
            ACTION_DROP_INVENTORY -> dropInventory(controller, target)
            ACTION_CONFUSE -> confuseTarget(target)
            ACTION_SLEEP -> sleepTarget(controller, target)
        }
    }

    /**
     * Uses the full 3D look vector, so pitch reduces horizontal speed. A target looking 60 degrees
     * down moves at 0.35 × 0.5 = 0.175. Vertical motion is kept so gravity and jumps still apply.
     */
    private fun moveForward(target: LivingEntity) {
        val forward = target.lookAngle.normalize()
        val speed = 0.35
        val motion = Vec3(forward.x * speed, target.deltaMovement.y, forward.z * speed)
        target.deltaMovement = motion
        target.hasImpulse = true
    }

    /**
     * The offset is normalized in 3D, so a height difference between the two also lowers the
     * horizontal push below 0.4.
     */
    private fun runAway(controller: ServerPlayer, target: LivingEntity) {
        val away = target.position().subtract(controller.position()).normalize()
        val speed = 0.4
        val motion = Vec3(away.x * speed, target.deltaMovement.y, away.z * speed)
        target.deltaMovement = motion
        target.hasImpulse = true
    }

    /**
     * The effects last only 10 ticks and are reapplied on every call, so they lapse soon after
     * control ends. Mob targeting and pathing are cleared each time so AI cannot restart movement.
     */
    private fun freezeTarget(target: LivingEntity) {
        target.deltaMovement = Vec3.ZERO
        target.hasImpulse = true
        if (target is Mob) {
            target.setTarget(null)
            target.navigation.stop()
        }
        target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 10, true, false, false))
        target.addEffect(MobEffectInstance(MobEffects.JUMP, 10, 128, true, false, false))
    }

    /**
     * Empties both hands once per activation; later calls return at the done-flag check.
     */
    private fun disarmTarget(controller: ServerPlayer, target: LivingEntity) {
        if (getPowerDataBoolean(controller, ACTION_DONE_KEY, false)) return
        setPowerData(controller, ACTION_DONE_KEY, true)

        val main = target.getItemInHand(InteractionHand.MAIN_HAND)
        if (!main.isEmpty) {
            dropItem(target, main)
            target.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY)
        }
        val off = target.getItemInHand(InteractionHand.OFF_HAND)
        if (!off.isEmpty) {
            dropItem(target, off)
            target.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY)
        }
    }

    /**
     * Players are skipped. Only one hand is emptied per activation: the main hand if it holds
     * anything, otherwise the off hand.
     */
    private fun dropInventory(controller: ServerPlayer, target: LivingEntity) {
        if (target is Player) return
        if (getPowerDataBoolean(controller, ACTION_DONE_KEY, false)) return
        setPowerData(controller, ACTION_DONE_KEY, true)

        val main = target.getItemInHand(InteractionHand.MAIN_HAND)
        if (!main.isEmpty) {
            dropItem(target, main)
            target.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY)
            return
        }
        val off = target.getItemInHand(InteractionHand.OFF_HAND)
        if (!off.isEmpty) {
            dropItem(target, off)
            target.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY)
        }
    }

    /**
     * Players drop the stack through their own drop method. Other entities spawn it as an item at
     * their location.
     */
    private fun dropItem(target: LivingEntity, stack: ItemStack) {
        if (target is Player) {
            target.drop(stack, true)
        } else {
            target.spawnAtLocation(stack)
        }
    }

    /**
     * Converts the offset to yaw and pitch. With the controller directly at +z, atan2(1, 0) is
     * 90°, giving yaw 0. A controller above the target gives positive dy and so negative pitch,
     * which tilts the view upward. All four rotations are set so head and body agree.
     */
    private fun lookAtController(controller: ServerPlayer, target: LivingEntity) {
        val dx = controller.x - target.x
        val dz = controller.z - target.z
        val dy = controller.eyeY - target.eyeY
        val horiz = sqrt(dx * dx + dz * dz)
        val yaw = (Math.toDegrees(atan2(dz, dx)).toFloat()) - 90f
        val pitch = (-Math.toDegrees(atan2(dy, horiz))).toFloat()
        target.yRot = yaw
        target.xRot = pitch
        target.yHeadRot = yaw
        target.yBodyRot = yaw
    }

    /**
     * Mobs get a fresh path to the controller on every call at speed modifier 1.1. Other entities
     * are pushed straight toward the controller at 0.3.
     */
    private fun followController(controller: ServerPlayer, target: LivingEntity) {
        if (target is Mob) {
            target.navigation.moveTo(controller, 1.1)
        } else {
            val dir = controller.position().subtract(target.position()).normalize()
            val speed = 0.3
            val motion = Vec3(dir.x * speed, target.deltaMovement.y, dir.z * speed)
            target.deltaMovement = motion
            target.hasImpulse = true
        }
    }

    /**
     * If no guard coordinates are stored, the target's current position is used, so it guards
     * wherever it stands. Switching to this command mid-control by cycling leaves whatever
     * coordinates an earlier guard activation stored.
     */
    private fun guardSpot(controller: ServerPlayer, target: LivingEntity) {
        val x = getPowerDataFloat(controller, GUARD_X_KEY, target.x.toFloat()).toDouble()
        val y = getPowerDataFloat(controller, GUARD_Y_KEY, target.y.toFloat()).toDouble()
        val z = getPowerDataFloat(controller, GUARD_Z_KEY, target.z.toFloat()).toDouble()
        val guardPos = Vec3(x, y, z)

        if (target is Mob) {
            val radius = 8.0
            val box = target.boundingBox.inflate(radius)
            // Any living entity within 8 blocks counts as an enemy, including players and passive
            // mobs, but not the target itself or the controller.
            val enemies = target.level().getEntitiesOfClass(
                LivingEntity::class.java,
                box
            ) { it.isAlive && it != target && it != controller }

            if (enemies.isNotEmpty()) {
                target.target = enemies.first()
            } else {
                target.target = null
            }

            val dist = target.position().distanceTo(guardPos)
            // A mob wanders freely within 6 blocks of the spot and is pathed back beyond that.
            // Non-mobs use a 4-block radius with a direct push.
            if (dist > 6.0) {
                target.navigation.moveTo(guardPos.x, guardPos.y, guardPos.z, 1.0)
            } else {
                target.navigation.stop()
            }
        } else {
            val dist = target.position().distanceTo(guardPos)
            if (dist > 4.0) {
                val dir = guardPos.subtract(target.position()).normalize()
                val motion = Vec3(dir.x * 0.25, target.deltaMovement.y, dir.z * 0.25)
                target.deltaMovement = motion
                target.hasImpulse = true
            } else {
                // Inside the radius, horizontal motion is cut to 30% on each call, which quickly
                // brings a non-mob to a stop.
                target.deltaMovement = target.deltaMovement.multiply(0.3, 1.0, 0.3)
            }
        }
    }

    private fun jumpLoop(controller: ServerPlayer, target: LivingEntity) {
        val now = System.currentTimeMillis()
        val last = getPowerDataLong(controller, LAST_JUMP_KEY, 0L)
        // At most one jump per 650 ms. The timestamp is only updated when a jump actually happens,
        // so an airborne target jumps again as soon as it lands.
        if (now - last < 650L) return
        if (!target.onGround()) return

        setPowerData(controller, LAST_JUMP_KEY, now)
        target.deltaMovement = target.deltaMovement.add(0.0, 0.55, 0.0)
        target.hasImpulse = true
    }

    /**
     * Affects players only and acts only while they give movement input. For yaw 0, a forward
     * input of 1 gives dz = 0.18, while a strafe input of 1 gives dx = -0.18, so sideways input is
     * mirrored.
     */
    private fun confuseTarget(target: LivingEntity) {
        if (target !is Player) return
        val forward = target.zza
        val strafe = target.xxa
        if (forward == 0f && strafe == 0f) return

        val yawRad = Math.toRadians(target.yRot.toDouble())
        val sin = kotlin.math.sin(yawRad)
        val cos = kotlin.math.cos(yawRad)
        val speed = 0.18
        val dx = (-forward * sin + -strafe * cos) * speed
        val dz = (forward * cos + -strafe * sin) * speed
        target.setDeltaMovement(dx, target.deltaMovement.y, dz)
        target.hasImpulse = true
    }

    /**
     * Applies the same hold as freezeTarget to non-players, plus a one-time cloud puff above the
     * head on the first call of each activation.
     */
    private fun sleepTarget(controller: ServerPlayer, target: LivingEntity) {
        if (target is Player) return
        target.deltaMovement = Vec3.ZERO
        target.hasImpulse = true
        if (target is Mob) {
            target.setTarget(null)
            target.navigation.stop()
        }
        target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 10, true, false, false))
        target.addEffect(MobEffectInstance(MobEffects.JUMP, 10, 128, true, false, false))

        if (!getPowerDataBoolean(controller, ACTION_DONE_KEY, false)) {
            setPowerData(controller, ACTION_DONE_KEY, true)
            val level = target.level()
            if (level is ServerLevel) {
                level.sendParticles(
                    ParticleTypes.CLOUD,
                    target.x, target.y + target.bbHeight + 0.2, target.z,
                    8, 0.2, 0.1, 0.2, 0.01
                )
            }
        }
    }

    private fun helpMe(controller: ServerPlayer, target: LivingEntity) {
        // This is the mob the controller last hit, falling back to the mob that last hurt them,
        // never the target itself.
        // With neither, a Mob's target is cleared and it is steered toward the controller.
        val assistTarget = controller.lastHurtMob?.takeIf { it != target }
            ?: controller.lastHurtByMob?.takeIf { it != target }
        if (target is Mob) {
            if (assistTarget != null) {
                target.target = assistTarget
            } else {
                target.target = null
            }
        }
        // The mob's attack target is set above; in addition every target, mob or not, is pushed
        // toward the chosen entity, or toward the controller, at 0.35.
        val anchor = assistTarget ?: controller
        val dir = anchor.position().subtract(target.position()).normalize()
        val speed = 0.35
        val motion = Vec3(dir.x * speed, target.deltaMovement.y, dir.z * speed)
        target.deltaMovement = motion
        target.hasImpulse = true
    }

    /**
     * First casts a ray from the eyes along the look vector for up to range blocks and accepts the
     * hit if it is in line of sight. Note that the last argument is a squared distance. Otherwise
     * it falls back to scoring nearby entities.
     */
    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val start = player.getEyePosition(1f)
        val end = start.add(player.lookAngle.scale(range))
        val searchBox = player.boundingBox
            .expandTowards(player.lookAngle.scale(range))
            .inflate(2.5)

        val entityHit = ProjectileUtil.getEntityHitResult(
            player,
            start,
            end,
            searchBox,
            { entity -> entity is LivingEntity && entity != player },
            range * range
        )

        (entityHit?.entity as? LivingEntity)?.takeIf { player.hasLineOfSight(it) }?.let { return it }

        // No direct hit: pick the living entity best aligned with the look direction, closer ones preferred
        val level = player.level()
        // The cube is only a coarse filter; the distance check in the loop trims it to a sphere of
        // radius range.
        val box = player.boundingBox.inflate(range)
        val entities = level.getEntities(
            player,
            box
        ) { it is LivingEntity && it.isAlive && it != player && player.hasLineOfSight(it) }

        if (entities.isEmpty()) return null

        val look = player.lookAngle.normalize()
        var best: LivingEntity? = null
        var bestScore = -1.0

        for (entity in entities) {
            val candidate = entity as LivingEntity
            val toEntity = candidate.eyePosition.subtract(start)
            val distance = toEntity.length()
            // Skips candidates beyond range and ones whose eyes are within 0.1 of the player's
            // eyes, where the direction would be meaningless.
            if (distance > range || distance <= 0.1) continue
            val dir = toEntity.normalize()
            val dot = look.dot(dir)
            if (dot < MIN_DOT) continue
            // Example at range 12: an entity at 6 blocks with dot 0.9 scores 0.725, and one at 3
            // blocks with dot 0.8 scores 0.7125, so the better-aligned one wins. Every candidate
            // that passes scores at least 0.25, which beats the initial -1.
            val score = dot - (distance / range) * DISTANCE_WEIGHT
            if (score > bestScore) {
                bestScore = score
                best = candidate
            }
        }

        return best
    }

    /**
     * Reach in blocks: 4, 8, 12, 18 and 25 for levels 1 to 5.
     */
    private fun getRange(level: Int): Double {
        return when (level) {
            1 -> 4.0
            2 -> 8.0
            3 -> 12.0
            4 -> 18.0
            5 -> 25.0
            else -> 4.0
        }
    }

    /**
     * Three seconds per level, from 3 s to 15 s.
     */
    private fun getDurationMs(level: Int): Long {
        val seconds = when (level) {
            1 -> 3
            2 -> 6
            3 -> 9
            4 -> 12
            5 -> 15
            else -> 3
        }
        return seconds * 1000L
    }

    private fun cycleAction(player: ServerPlayer) {
        val current = getPowerDataString(player, ACTION_KEY, ACTIONS[0])
        // An unknown stored value gives indexOf -1, which becomes 0, so the next command is
        // run_away. The modulo wraps sleep (index 11) back to move_forward.
        val index = max(0, ACTIONS.indexOf(current))
        val next = ACTIONS[(index + 1) % ACTIONS.size]
        setPowerData(player, ACTION_KEY, next)
        player.sendSystemMessage(Component.literal("Set: ${actionLabel(next)}"))
    }

    private fun actionLabel(action: String): String {
        return when (action) {
            ACTION_MOVE_FORWARD -> "Move Forward"
            ACTION_RUN_AWAY -> "Run Away"
            ACTION_FREEZE -> "Freeze"
            ACTION_HELP_ME -> "Help Me"
            ACTION_DISARM -> "Disarm"
            ACTION_LOOK_AT_ME -> "Look At Me"
            ACTION_FOLLOW -> "Follow"
            ACTION_GUARD_SPOT -> "Guard Spot"
            ACTION_JUMP_LOOP -> "Jump Loop"
            ACTION_DROP_INVENTORY -> "Drop Item"
            ACTION_CONFUSE -> "Confuse"
            ACTION_SLEEP -> "Sleep"
            else -> "Move Forward"
        }
    }

    /**
     * Leaves ACTION_KEY, the guard coordinates and the last-jump time in place, so the selected
     * command carries over to the next activation.
     */
    private fun clearControl(player: ServerPlayer) {
        setPowerData(player, ACTIVE_KEY, false)
        setPowerData(player, ACTION_DONE_KEY, false)
        setPowerData(player, TARGET_KEY, "")
        setPowerData(player, END_TIME_KEY, 0L)
    }
}
