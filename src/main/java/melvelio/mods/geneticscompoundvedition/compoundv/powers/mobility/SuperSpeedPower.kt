/*
 * Implements a levelled speed power on top of DurationPower. A normal activation starts a timed
 * burst whose effect is re-applied every tick and removed on expiry. Activation while m_6047_ is
 * true takes a separate path instead: the time since a charge start stored in the player's
 * CompoundVData power data decides between flipping a dodge flag and a charged teleport along the
 * look direction. The public tryDodgeAttack reads that flag and its own cooldown timestamp, both
 * stored through the base class's power-data helpers. Dodge and teleport both use findSafeTeleport
 * to pick a landing block.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Super Speed - Gain a powerful speed burst with trail effects.
 *
 * Activation: Primary (speed burst); activating again while active ends it early.
 * Crouch-activate with a short hold to toggle dodge mode (auto-dodge when attacked),
 * or hold longer to charge a fast teleport along the look direction.
 *
 * Scaling:
 * - Level 1: 5 seconds, moderate speed, 4 hunger
 * - Level 2: 6 seconds, faster, 3 hunger
 * - Level 3: 7 seconds, much faster, 2 hunger
 * - Level 4: 8 seconds, very fast, 1 hunger
 * - Level 5: 10 seconds, extreme speed, 1 hunger
 */
class SuperSpeedPower : DurationPower() {
    /**
     * Power-data keys for the dodge flag and the time, in epoch milliseconds, at which the dodge
     * cooldown ends.
     */
    companion object {
        private val STEP_MODIFIER_UUID = UUID.fromString("f2b4b5f8-7f52-4b58-8d8b-38c8f735c5aa")
        private const val DODGE_ACTIVE_KEY = "_speed_dodge_active"
        private const val DODGE_COOLDOWN_KEY = "_speed_dodge_cooldown_end"
    }

    override val id = OtherUtil.modResource("super_speed")
    override val displayName = Component.m_237113_("Super Speed")
    override val description = listOf(
        Component.m_237113_("Gain a powerful speed burst"),
        Component.m_237113_("Duration and intensity scale with level")
    )
    override val icon = OtherUtil.modResource("textures/power/super_speed.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.B
    override val maxLevel = 5

    /**
     * Levels 4 and 5 both cost 1 hunger, and any level outside 1 to 5 falls back to the level 1
     * cost of 4.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        val hunger = when (level) {
            1 -> 4
            2 -> 3
            3 -> 2
            4 -> 1
            5 -> 1
            else -> 4
        }
        return PowerCost(hunger = hunger)
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 15000L

    /**
     * Milliseconds. Any level outside 1 to 5 falls back to the level 1 length of 5000.
     */
    override fun getDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 5000L
            2 -> 6000L
            3 -> 7000L
            4 -> 8000L
            5 -> 10000L
            else -> 5000L
        }
    }

    /**
     * When m_6047_ is true this returns Success without asking the base class, so its checks do
     * not gate the crouch path. That path enforces its own cooldown and cost in
     * executeFastTeleport.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        if (player.m_6047_()) {
            return PowerActivationResult.Success
        }
        return super.canActivate(player, level)
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // The active check applies only when m_6047_ is false. A second normal press ends the
        // burst early, while a press with m_6047_ true during a burst goes to the crouch path and
        // leaves the burst running.
        if (!player.m_6047_() && isActive(player)) {
            onDeactivate(player, level)
            return true
        }
        if (player.m_6047_()) {
            return handleCrouchActivation(player, level)
        }
        return super.onActivate(player, level)
    }

    /**
     * Applies the effect at once rather than waiting for the first onDurationTick.
     */
    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        applySpeed(player, level)
        playSound(player, ModSounds.SPEEDSTER_ON.get())
        return true
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // Re-applied each tick with a 40-tick length, so the effect does not run out mid-burst.
        // onDurationExpire removes it by calling m_21195_ with the same effect.
        applySpeed(player, level)

        // Trail particles appear only when m_46467_ is a multiple of 5. The speed ignores the
        // vertical part of m_20184_, so rising or falling alone gives no trail.
        if (player.m_9236_().m_46467_() % 5 == 0L) {
            val horizontalSpeed = Vec3(
                player.m_20184_().f_82479_,
                0.0,
                player.m_20184_().f_82481_
            ).m_82553_()
            // Example: x 0.12 and z 0.12 give about 0.17, which is above 0.15, so four particles
            // spawn 0.1 above the feet if m_20096_ is also true.
            if (horizontalSpeed > 0.15 && player.m_20096_()) {
                val serverLevel = player.m_9236_() as? ServerLevel ?: return
                serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    player.m_20185_(),
                    player.m_20186_() + 0.1,
                    player.m_20189_(),
                    4,
                    0.1,
                    0.05,
                    0.1,
                    0.01
                )
            }
        }
    }

    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        player.m_21195_(MobEffects.f_19596_)
        playSound(player, ModSounds.SPEEDSTER_OFF.get())
    }

    private fun applySpeed(player: ServerPlayer, level: Int) {
        // Unknown levels use the level 1 amplifier of 4.
        val amplifier = when (level) {
            1 -> 4
            2 -> 8
            3 -> 12
            4 -> 16
            5 -> 18
            else -> 4
        }
        player.m_7292_(
            MobEffectInstance(
                MobEffects.f_19596_,
                40,
                amplifier,
                false,
                false,
                false
            )
        )
    }

    private fun playSound(player: ServerPlayer, sound: SoundEvent) {
        player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 1.0f, 1.0f)
    }

    private fun handleCrouchActivation(player: ServerPlayer, level: Int): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        val chargeStartTime = data.powerData.m_128454_("_charge_start_time")
        val holdDuration = if (chargeStartTime > 0) {
            System.currentTimeMillis() - chargeStartTime
        } else {
            0L
        }

        // Holds under 300 ms toggle dodge mode, and longer holds teleport. A stored start of zero
        // or less counts as a zero hold, so it always toggles.
        if (holdDuration < 300L) {
            toggleDodgeMode(player)
            return true
        }

        return executeFastTeleport(player, level, holdDuration)
    }

    private fun toggleDodgeMode(player: ServerPlayer) {
        // The default of false means the first toggle enables dodge mode.
        val isActive = getPowerDataBoolean(player, DODGE_ACTIVE_KEY, false)
        setPowerData(player, DODGE_ACTIVE_KEY, !isActive)

        if (!isActive) {
            player.m_213846_(Component.m_237113_("§a⚡ Dodge mode: §2ENABLED"))
        } else {
            player.m_213846_(Component.m_237113_("§c⚡ Dodge mode: §4DISABLED"))
        }
    }

    /**
     * Returns true only when dodge mode is on, the 750 ms dodge cooldown has passed, and one of up
     * to eight random spots yields a landing block.
     */
    fun tryDodgeAttack(player: ServerPlayer, level: Int): Boolean {
        if (!getPowerDataBoolean(player, DODGE_ACTIVE_KEY, false)) {
            return false
        }

        val now = System.currentTimeMillis()
        val cooldownEnd = getPowerDataLong(player, DODGE_COOLDOWN_KEY, 0L)
        if (now < cooldownEnd) {
            return false
        }

        // Example: level 1 gives 3.6 blocks and level 5 gives 6.0, measured flat around the
        // current position.
        val dodgeDistance = 3.0 + (level * 0.6)
        val serverLevel = player.m_9236_()
        val random = serverLevel.f_46441_

        // Each try picks a fresh random angle, and the first try with a landing spot wins. If all
        // eight fail, nothing moves and no cooldown is set.
        repeat(8) {
            val angle = random.m_188500_() * Math.PI * 2
            val offset = Vec3(kotlin.math.cos(angle), 0.0, kotlin.math.sin(angle)).m_82490_(dodgeDistance)
            val targetPos = player.m_20182_().m_82549_(offset)
            val safePos = findSafeTeleport(serverLevel, targetPos)

            if (safePos != null) {
                player.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_)
                player.f_19789_ = 0f
                serverLevel.m_5594_(
                    null,
                    player.m_20183_(),
                    ModSounds.SPEEDSTER_ON.get(),
                    SoundSource.PLAYERS,
                    1.0f,
                    1.0f
                )
                setPowerData(player, DODGE_COOLDOWN_KEY, now + 750L)
                return true
            }
        }

        return false
    }

    private fun executeFastTeleport(player: ServerPlayer, level: Int, holdDuration: Long): Boolean {
        // The teleport has its own cooldown id, built from the id's m_135815_ value plus _fast_tp.
        val cooldownId = "${id.m_135815_()}_fast_tp"
        if (isOnCooldown(player, cooldownId)) {
            // Integer division truncates, so the shown seconds round down.
            val remaining = getRemainingCooldown(player, cooldownId) / 1000
            player.m_213846_(Component.m_237113_("Cooldown: ${remaining}s"))
            return false
        }

        // Example at level 3 with a 2500 ms hold: 2 full seconds plus 1 gives 3 steps of 30, so 90
        // blocks and ceil(90/50) = 2 hunger. At level 5, holding 9 s or more reaches 500 blocks
        // for 10 hunger.
        val maxDistance = 100.0 * level
        // One tenth of the maximum distance per full second of charge, up to ten steps
        val chargedDistance = ((holdDuration / 1000L).toInt() + 1).coerceAtMost(10) * (maxDistance / 10)
        // At level 1 the smallest charged distance is already 10, so this floor only changes
        // results for levels below 1.
        val distance = chargedDistance.coerceAtLeast(10.0)
        val hungerCost = kotlin.math.ceil(distance / 50.0).toInt().coerceAtLeast(1)

        // Checked before the landing search, so an unaffordable teleport is refused with a
        // message. A failed search afterwards returns false with no message.
        if (!hasResources(player, PowerCost(hunger = hungerCost))) {
            player.m_213846_(Component.m_237113_("Not enough resources!"))
            return false
        }

        // The vertical part of the look is kept, so looking up or down moves the target above or
        // below the player.
        val look = player.m_20154_().m_82541_()
        val targetPos = player.m_20182_().m_82549_(look.m_82490_(distance))
        val serverLevel = player.m_9236_()

        val safePos = findSafeTeleport(serverLevel, targetPos) ?: return false

        // Paid only once a landing spot is found, so a teleport with nowhere to land costs nothing.
        consumeResources(player, PowerCost(hunger = hungerCost))

        serverLevel.m_5594_(
            null,
            player.m_20183_(),
            ModSounds.SPEEDSTER_ON.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        // The cooldown starts before the delayed move, so it is spent even if the move is later
        // skipped.
        setCooldown(player, cooldownId, 120000L)

        // The landing spot and look vector are fixed at activation. After 8 ticks the move is made
        // without rechecking the spot, and it is skipped if m_6084_ is false by then. The method
        // itself returns true at once.
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, 8) {
            if (!player.m_6084_()) return@scheduleTaskInTicks

            player.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_)
            player.f_19789_ = 0f
            serverLevel.m_5594_(
                null,
                player.m_20183_(),
                ModSounds.SPEEDSTER_OFF.get(),
                SoundSource.PLAYERS,
                1.0f,
                1.0f
            )

            if (serverLevel is ServerLevel) {
                // Three puffs sit 0, 1 and 2 blocks behind the landing spot, against the look
                // direction. Only the x and z of dash are used, and every puff is 0.2 above the
                // spot.
                repeat(3) { index ->
                    val dash = Vec3(-look.f_82479_, -look.f_82480_ * 0.2, -look.f_82481_).m_82541_().m_82490_(index.toDouble())
                    serverLevel.m_8767_(
                        ParticleTypes.f_123762_,
                        safePos.f_82479_ + dash.f_82479_,
                        safePos.f_82480_ + 0.2,
                        safePos.f_82481_ + dash.f_82481_,
                        6,
                        0.15,
                        0.05,
                        0.15,
                        0.01
                    )
                }
            }
        }

        return true
    }

    private fun findSafeTeleport(level: Level, target: Vec3): Vec3? {
        // Scanning starts at the target's block Y, clamped between m_141937_ and two below
        // m_151558_.
        val baseY = BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_).m_123342_()
        val minY = level.m_141937_()
        val maxY = level.m_151558_() - 2
        val startY = baseY.coerceIn(minY, maxY)

        // At most 13 heights are tried; for example, target y 70.4 checks y 70 down to 58. Near
        // the bottom the clamp repeats the lowest height, and null is returned if nothing fits.
        for (offset in 0..12) {
            val y = (startY - offset).coerceAtLeast(minY)
            val pos = BlockPos(
                BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_).m_123341_(),
                y,
                BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_).m_123343_()
            )
            val below = pos.m_7495_()
            val canStandBelow = level.m_8055_(below).m_280296_()
            val inSpace = level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
            // A height fits when the block below passes m_280296_ and both this block and the one
            // above pass m_60795_. The result is centred on the block in x and z.
            if (canStandBelow && inSpace) {
                return Vec3(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5)
            }
        }
        return null
    }
}
