/*
 * Lets a player temporarily take on the power of the nearest other player. canActivateCustom
 * checks that no temporary power is active and that a target with a copyable power is in range.
 * onActivate then pays the cost, raises a usage counter kept in powerData and derives the real
 * level from it. executeActivation finds the target again and hands off to applyTemporaryPower,
 * which stores the player's current power state before assigning the copied one. Every step reads
 * and writes CompoundVData again, so later steps see what earlier ones saved.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource

/**
 * Copy power - allows temporary duplication of another player's power.
 */
class CopyPower : ActivatedPower() {
    override val id: ResourceLocation = OtherUtil.modResource("copy")

    override val displayName = Component.literal("Copy")

    override val description: List<MutableComponent> = listOf(
        Component.literal("Copy a nearby player's power temporarily"),
        Component.literal("Range and duration scale with level")
    )

    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/copy.png")

    override val category: PowerCategory = PowerCategory.SPECIAL

    override val tier: PowerTier = PowerTier.B

    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(8)

    /**
     * Values are milliseconds. onActivate passes the level derived from uses, not the level it was
     * called with.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 1_200_000L  // 20 minutes
            2 -> 900_000L    // 15 minutes
            3 -> 720_000L    // 12 minutes
            4 -> 720_000L    // 12 minutes
            5 -> 600_000L    // 10 minutes
            else -> 900_000L
        }
    }

    /**
     * Checks run in order and stop at the first failure. The search range here comes from the
     * level passed in, which can differ from the use-derived level that executeActivation later
     * uses.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        val data = CompoundVData.getCompoundVData(player)
        if (data.temporaryPower != null) {
            return PowerActivationResult.Failure(Component.literal("Temporary power already active."))
        }

        val target = findNearestTarget(player, getRange(level)) ?: return PowerActivationResult.Failure(
            Component.literal("No valid target nearby.")
        )

        val targetData = CompoundVData.getCompoundVData(target)
        val targetPower = targetData.assignedPower ?: return PowerActivationResult.Failure(
            Component.literal("Target has no power.")
        )

        if (isBlacklisted(targetPower)) {
            return PowerActivationResult.Failure(Component.literal("Power cannot be copied."))
        }

        return PowerActivationResult.Success
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val canActivate = canActivate(player, level)
        if (!canActivate.isSuccess) {
            // The cast assumes every non-success result is a Failure.
            val failure = canActivate as PowerActivationResult.Failure
            player.sendSystemMessage(failure.reason)
            return false
        }

        val cost = getCost(player, level)
        // The cost and the usage increment are kept even if executeActivation later returns false.
        consumeResources(player, cost)

        // The power level is derived from how often Copy has been used
        val data = CompoundVData.getCompoundVData(player)
        // A missing key reads as 0, so the first use counts as 1. With 14 earlier uses this gives
        // 15, which maps to level 2.
        val usageCount = data.powerData.getInt(USAGE_KEY) + 1
        val actualLevel = getLevelFromUses(usageCount)
        data.powerData.putInt(USAGE_KEY, usageCount)
        // This runs before applyTemporaryPower takes its snapshot, so the stored previous level is
        // this derived level and the stored XP is 0.
        data.powerLevel = actualLevel
        data.powerXP = 0
        CompoundVData.setCompoundVData(player, data)

        val success = executeActivation(player, actualLevel)
        if (success) {
            // For this power the key resolves to "copy_activate".
            val cooldownKey = "${id.path}_activate"
            setCooldown(player, cooldownKey, getCooldownDuration(player, actualLevel))

            // The data is read again because executeActivation and assignPower have saved over the
            // earlier copy.
            val updated = CompoundVData.getCompoundVData(player)
            updated.totalUsageCount = updated.totalUsageCount + 1
            updated.lastActivationTime = System.currentTimeMillis()
            CompoundVData.setCompoundVData(player, updated)

            maybeSendPowerInfoAfterUses(player)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        }

        return success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // The target is searched for again, so it may be a different player from the one checked
        // earlier if players have moved.
        val target = findNearestTarget(player, getRange(level)) ?: return false
        val targetData = CompoundVData.getCompoundVData(target)
        val targetPowerId = targetData.assignedPower ?: return false

        if (isBlacklisted(targetPowerId)) {
            player.sendSystemMessage(Component.literal("Power cannot be copied."))
            return false
        }

        val duration = getDurationSeconds(level)
        val copyLevel = level.coerceIn(1, 5)

        applyTemporaryPower(player, targetPowerId, copyLevel, duration)

        player.level().playSound(null, player.x, player.y, player.z, ModSounds.INVISIBILITY.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        target.sendSystemMessage(Component.literal("Your power was copied!"))
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        return true
    }

    /**
     * Seconds of copied power. Level 5 gives 360 s, which is 7200 ticks.
     */
    private fun getDurationSeconds(level: Int): Int = when (level) {
        1 -> 120
        2 -> 180
        3 -> 240
        4 -> 300
        5 -> 360
        else -> 180
    }

    /**
     * Distance in blocks by which the player's bounding box is grown. Because that box is a cube,
     * players near its corners can be slightly farther away than this value.
     */
    private fun getRange(level: Int): Double = when (level) {
        1 -> 3.0
        2 -> 5.0
        3 -> 8.0
        4 -> 10.0
        5 -> 15.0
        else -> 5.0
    }

    private fun applyTemporaryPower(player: ServerPlayer, powerId: ResourceLocation, level: Int, durationSeconds: Int) {
        val data = CompoundVData.getCompoundVData(player)

        // The snapshot is only taken when no temporary power is active, so a second copy cannot
        // overwrite the original saved state.
        if (data.temporaryPower == null) {
            data.temporaryPreviousPower = data.assignedPower
            data.temporaryPreviousLevel = data.powerLevel
            data.temporaryPreviousXP = data.powerXP
            data.temporaryPreviousPowerData = data.powerData.copy()
        }

        data.temporaryPower = powerId
        // Expiry is measured in game ticks at 20 per second. For example, 120 s becomes 2400 ticks
        // after the current game time.
        data.temporaryPowerExpiresAt = player.level().gameTime + (durationSeconds * 20L)
        // The label is written after the snapshot, so the saved powerData does not include it.
        data.powerData.putString("_temporary_label", "Copy")

        // The stored previous state is saved before assignPower changes the active power.
        CompoundVData.setCompoundVData(player, data)
        CompoundVData.assignPower(player, powerId, level)
    }

    // Power leveling
    private fun getLevelFromUses(uses: Int): Int = when {
        uses >= 100 -> 5
        uses >= 60 -> 4
        uses >= 30 -> 3
        uses >= 15 -> 2
        else -> 1
    }

    private fun isBlacklisted(id: ResourceLocation): Boolean = id in listOf(
        OtherUtil.modResource("wild_card"),
        OtherUtil.modResource("copy"),
        OtherUtil.modResource("necromancy")
    )

    private fun findNearestTarget(player: ServerPlayer, range: Double): ServerPlayer? {
        val level = player.level()
        val aabb = player.boundingBox.inflate(range)
        // The caster is excluded, and the closest remaining player is chosen by squared distance.
        val candidates = level.getEntitiesOfClass(ServerPlayer::class.java, aabb) { it != player }
        return candidates.minByOrNull { it.distanceToSqr(player) }
    }


    companion object {
        /**
         * Because this counter lives in powerData, it is also captured in the
         * temporaryPreviousPowerData snapshot.
         */
        private const val USAGE_KEY = "_copy_usage_count"
    }
}
