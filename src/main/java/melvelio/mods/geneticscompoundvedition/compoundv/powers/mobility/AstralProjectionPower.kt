/*
 * Runs a tiered ability that moves the player to a distant spot for a limited time while a clone
 * entity stands in at the starting point. canActivate and canActivateCustom screen each request
 * and leave the chosen spot in the destination field; executeActivation then reads that field.
 * executeActivation records the start position, spawns the clone, teleports the player and stores
 * the projection flag, the clone UUID and an end time in the player's powerData. tick watches the
 * clone and the end time, and forceReturn undoes everything. A crouch activation at level 3+ only
 * stores the current position for later use.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

/**
 * Every level-dependent table below covers levels 1 to 5; any other level falls back to the
 * level-1 value.
 */
class AstralProjectionPower : ActivatedPower() {

    override val id = OtherUtil.modResource("astral_projection")
    override val displayName: MutableComponent = Component.m_237113_("Astral Projection")
    override val description = listOf(
        Component.m_237113_("Project your consciousness to a distant location"),
        Component.m_237113_("Crouch + activate to save destination"),
        Component.m_237113_("Sprint + activate with blood syringe to target a player")
    )
    override val icon = OtherUtil.modResource("textures/power/astral_projection.png")
    override val category = PowerCategory.MOBILITY
    override val tier = PowerTier.A
    override val maxLevel = 5

    /**
     * A crouch activation at level 3 or higher is free because it only saves a destination. Every
     * other activation costs hunger, which falls as the level rises.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Free to save destination
        if (player.m_6047_() && level >= 3) return PowerCost()

        // For example, level 4 costs 3 hunger, and a level of 0 or 6 hits the else branch and
        // costs 5.
        val hunger = when (level) {
            1 -> 5
            2 -> 4
            3 -> 4
            4 -> 3
            5 -> 2
            else -> 5
        }
        return PowerCost(hunger)
    }

    /**
     * Values are milliseconds, so level 3 waits 210_000 ms before the next use.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 300_000L  // 5 minutes
            2 -> 270_000L  // 4.5 minutes
            3 -> 210_000L  // 3.5 minutes
            4 -> 150_000L  // 2.5 minutes
            5 -> 120_000L  // 2 minutes
            else -> 300_000L
        }
    }

    /**
     * The checks run in a fixed order: save request, manual return, main-hand syringe, then the
     * sprint and offhand syringe check. The first two return Success without calling
     * super.canActivate.
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // Allow saving destination
        if (player.m_6047_() && level >= 3) return PowerActivationResult.Success

        // If already projecting, allow manual return
        if (isProjecting(player)) return PowerActivationResult.Success

        // Check for syringe targeting (main hand)
        val mainHand = player.m_21205_()
        // With a main-hand syringe below level 3, this branch is skipped and the sprint check
        // below still applies.
        if (isBloodSyringe(mainHand) && level >= 3) {
            val targetPlayer = getTargetPlayerFromSyringe(player, mainHand)
            if (targetPlayer == null) {
                return PowerActivationResult.Failure(
                    Component.m_237113_("Could not find target player!")
                )
            }
            return super.canActivate(player, level)
        }

        // Check offhand for syringe
        if (player.m_20142_()) {
            // The level check comes before the syringe check, so a sprinting level 1–2 player sees
            // the level message even when holding a syringe.
            if (level < 3) {
                return PowerActivationResult.Failure(
                    Component.m_237113_("Player targeting requires level 3+")
                )
            }
            val offhand = player.m_21206_()
            if (!isBloodSyringe(offhand)) {
                return PowerActivationResult.Failure(
                    Component.m_237113_("Hold a blood syringe in offhand to target a player")
                )
            }
            val targetPlayer = getTargetPlayerFromSyringe(player, offhand)
            if (targetPlayer == null) {
                return PowerActivationResult.Failure(
                    Component.m_237113_("Could not find target player!")
                )
            }
        }

        // This is also reached when the player is neither sprinting nor holding a qualifying
        // main-hand syringe, which leads to the saved or random destination.
        return super.canActivate(player, level)
    }

    /**
     * The destination is found and checked with the other refusals, before the cost is paid;
     * executeActivation, which runs right after, projects to it.
     */
    private var destination: Vec3? = null

    /**
     * Picks the destination with the same branch priority as canActivate and stores it in the
     * destination field. That field is the only way executeActivation learns the target, so this
     * must run first for the same activation.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        destination = when {
            // Main hand syringe targeting
            isBloodSyringe(player.m_21205_()) && level >= 3 -> {
                // If the blood owner can't be found or is in another dimension, this yields null
                // and activation fails. It does not fall through to the saved or random destination.
                getTargetPlayerFromSyringe(player, player.m_21205_())
                    ?.takeIf { it.m_9236_() === player.m_9236_() }?.m_20182_()
            }

            // Offhand syringe targeting (sprint + syringe)
            player.m_20142_() && level >= 3 -> {
                // The offhand is read even when it holds no blood syringe;
                // getTargetPlayerFromSyringe then returns null, so the field becomes null and
                // activation fails.
                val offhand = player.m_21206_()
                getTargetPlayerFromSyringe(player, offhand)
                    ?.takeIf { it.m_9236_() === player.m_9236_() }?.m_20182_()
            }

            // Saved destination
            hasSavedDestination(player) -> getSavedDestination(player)

            // Random destination based on range
            else -> getRandomDestination(player, getRange(level))
        }

        // The local copy shadows the property so it can be used as non-null below. The field
        // itself keeps the value for executeActivation.
        val destination = destination ?: return PowerActivationResult.Failure(
            Component.m_237113_("§cCould not determine projection destination!")
        )

        // Check if destination is safe
        if (!isPositionSafe(player.m_284548_(), destination)) {
            // A random destination whose findSafeY search found nothing keeps the original Y and
            // is usually refused here.
            return PowerActivationResult.Failure(Component.m_237113_("§cDestination is not safe!"))
        }
        return PowerActivationResult.Success
    }

    /**
     * Branch order matches canActivate: an active projection ends first, then a crouch save, and
     * only then a new projection. Returning false leaves no projection flag set.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return false

        // If already projecting, return manually
        if (isProjecting(player)) {
            // A second activation while projecting ends the projection at once, without waiting
            // for the duration to run out.
            forceReturn(player, serverLevel, "Manual return")
            return true
        }

        // Save current position as destination (crouch + activate)
        if (player.m_6047_() && level >= 3) {
            // Overwrites any earlier saved destination. That destination is later preferred over a
            // random one.
            saveDestination(player)
            player.m_213846_(
                Component.m_237113_("§d✦ Astral destination saved!")
            )
            serverLevel.m_5594_(
                null, player.m_20183_(),
                SoundEvents.f_11871_,
                SoundSource.PLAYERS,
                1.0f, 1.2f
            )
            return true
        }

        // Determine destination (found and checked by canActivateCustom)
        val destination = destination ?: return false

        // Save original position
        saveOriginalPosition(player)

        // Create astral clone at original position
        val cloneUuid = createAstralClone(player, serverLevel, level)
        // The original position is already stored at this point, but no projecting flag has been
        // set yet.
        if (cloneUuid == null) {
            player.m_213846_(
                Component.m_237113_("§cFailed to create astral clone!")
            )
            return false
        }

        // Store clone UUID
        setPowerData(player, CLONE_UUID_KEY, cloneUuid.toString())

        // Teleport player to destination
        player.m_8999_(
            serverLevel, destination.f_82479_, destination.f_82480_, destination.f_82481_,
            player.m_146908_(), player.m_146909_()
        )

        // Set projecting state
        setPowerData(player, IS_PROJECTING_KEY, true)
        // Stored as an absolute wall-clock time, so tick compares it against
        // System.currentTimeMillis() and not against ticks.
        setPowerData(player, PROJECTION_END_KEY,
            System.currentTimeMillis() + getDuration(level))

        // Particles at both locations
        val originalPos = getOriginalPosition(player) ?: player.m_20182_()
        spawnProjectionParticles(serverLevel, originalPos)
        spawnProjectionParticles(serverLevel, destination)

        // Sound
        serverLevel.m_5594_(
            null, player.m_20183_(), ModSounds.BLINK.get(),
            SoundSource.PLAYERS, 1.0f, 0.8f
        )

        // Integer division: level 4 gives 120_000 / 1000 = 120 seconds.
        val durationSec = getDuration(level) / 1000
        player.m_213846_(
            Component.m_237113_("§d✦ Astral projection active for ${durationSec}s!")
        )

        return true
    }

    /**
     * Runs every tick but returns early unless the projecting flag is set. It ends the projection
     * when the clone is gone or when the end time has passed.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        // Only needed for projection duration tracking and clone sync
        if (!isProjecting(player)) return

        val serverLevel = player.m_9236_() as? ServerLevel ?: return
        // A missing or unparsable UUID skips the clone checks, but the duration is still enforced.
        val cloneUuid = getCloneUuid(player)

        // Check that the clone is still alive
        if (cloneUuid != null) {
            val clone = serverLevel.m_8791_(cloneUuid)
            if (clone == null || !clone.m_6084_()) {
                // Clone was destroyed! Force return
                forceReturn(player, serverLevel, "Clone was destroyed!")
                return
            }

            // Keep clone in original position
            val originalPos = getOriginalPosition(player)
            // The clone is moved back only when m_20275_ to the original position exceeds 0.5, not
            // on every tick.
            if (originalPos != null && clone.m_20275_(originalPos.f_82479_, originalPos.f_82480_, originalPos.f_82481_) > 0.5) {
                clone.m_6021_(originalPos.f_82479_, originalPos.f_82480_, originalPos.f_82481_)
            }
        }

        // Check duration
        val endTime = getPowerDataLong(player, PROJECTION_END_KEY, 0L)
        // If the end key is absent, endTime is 0, remaining is negative, and the check below
        // returns the player on this same tick.
        val remaining = endTime - System.currentTimeMillis()

        // Warning at 10 seconds
        if (remaining in 9000..11000 && serverLevel.m_46467_() % 20 == 0L) {
            // The 2000 ms window is thinned by the m_46467_ % 20 gate, so the warning repeats only
            // on multiples of 20 within that window.
            player.m_213846_(
                Component.m_237113_("§eAstral projection ending in 10 seconds!")
            )
        }

        // Checked after the clone handling, so a destroyed clone reports its own reason and
        // returns before this point.
        if (System.currentTimeMillis() >= endTime) {
            forceReturn(player, serverLevel, "Duration expired")
        }
    }

    /**
     * Shared by manual return, clone loss and timeout. The player is teleported only if an
     * original position is stored, but the clone removal, state clearing, effect removal, sound
     * and message always happen.
     */
    private fun forceReturn(player: ServerPlayer, serverLevel: ServerLevel, reason: String) {
        val originalPos = getOriginalPosition(player)

        // With no stored position the player stays where they are, yet the projection still ends.
        if (originalPos != null) {
            // Teleport player back
            player.m_8999_(
                serverLevel, originalPos.f_82479_, originalPos.f_82480_, originalPos.f_82481_,
                player.m_146908_(), player.m_146909_()
            )
            spawnProjectionParticles(serverLevel, originalPos)
        }

        // Kill clone
        val cloneUuid = getCloneUuid(player)
        if (cloneUuid != null) {
            // If the clone cannot be found by UUID, nothing is removed and the state is cleared
            // anyway.
            serverLevel.m_8791_(cloneUuid)?.m_146870_()
        }

        // Clear projection state
        clearProjectionState(player)

        // Remove invisibility
        player.m_21195_(MobEffects.f_19609_)

        // Same sound as activation, played at pitch 1.2 instead of 0.8.
        serverLevel.m_5594_(
            null, player.m_20183_(), ModSounds.BLINK.get(),
            SoundSource.PLAYERS, 1.0f, 1.2f
        )

        player.m_213846_(
            Component.m_237113_("§d✦ Returned from astral projection ($reason)")
        )
    }

    private fun createAstralClone(player: ServerPlayer, serverLevel: ServerLevel, level: Int): UUID? {
        val clone = PlayerCloneEntity(
            serverLevel,
            player.m_20148_(),
            false
        )

        // Must run before the player is teleported, which executeActivation guarantees by calling
        // this first.
        clone.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_())

        // Copy equipment
        EquipmentSlot.entries.forEach { slot ->
            val item = player.m_6844_(slot)
            // Empty slots are skipped, and each non-empty stack is passed through m_41777_ before
            // being given to the clone.
            if (!item.m_41619_()) {
                clone.m_8061_(slot, item.m_41777_())
            }
        }

        // Copy health
        clone.m_21153_(player.m_21223_())

        // Mark as astral clone
        clone.persistentData.m_128379_("is_astral_clone", true)
        // The owner is stored as a UUID string alongside the is_astral_clone flag in the clone's
        // persistentData.
        clone.persistentData.m_128359_("owner_uuid", player.m_20148_().toString())

        // The UUID returned below is the clone's own; tick and forceReturn look it up again
        // through m_8791_.
        serverLevel.m_7967_(clone)

        // Spawn particles
        serverLevel.m_8767_(
            ParticleTypes.f_123746_,
            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
            30, 0.3, 0.5, 0.3, 0.05
        )

        return clone.m_20148_()
    }

    /**
     * Chooses a uniformly random direction and a distance between half the range and the full
     * range, then searches vertically for a standable Y.
     */
    private fun getRandomDestination(player: ServerPlayer, range: Double): Vec3 {
        val pos = player.m_20182_()
        val angle = Random.nextDouble() * Math.PI * 2
        // At level 3 (range 500) the distance falls between 250 and 500 blocks.
        val distance = (range * 0.5) + (Random.nextDouble() * range * 0.5)

        val x = pos.f_82479_ + cos(angle) * distance
        val z = pos.f_82481_ + sin(angle) * distance

        // Find safe Y level
        val level = player.m_9236_() as? ServerLevel ?: return pos
        // The player's current Y is the starting point for the vertical search.
        val blockPos = BlockPos.m_274561_(x, pos.f_82480_, z)
        val safeY = findSafeY(level, blockPos)

        return Vec3(x, safeY, z)
    }

    /**
     * Tests Y offsets 0 to 20, trying upward before downward at each offset, so at most 41 heights
     * from y−20 to y+20 are checked. The closest safe height wins, and a tie goes to the higher
     * one.
     */
    private fun findSafeY(level: ServerLevel, pos: BlockPos): Double {
        val y = pos.m_123342_()
        val maxY = level.m_151558_()
        val minY = level.m_141937_()

        // Search upward and downward alternately for a safe position
        for (offset in 0..20) {
            val checkPos = BlockPos(pos.m_123341_(), y + offset, pos.m_123343_())
            if (isPositionSafe(level, Vec3.m_82512_(checkPos))) {
                return (y + offset).toDouble()
            }

            val checkPosDown = BlockPos(pos.m_123341_(), y - offset, pos.m_123343_())
            // Offset 0 is tested only once, in the upward check above.
            if (offset > 0 && isPositionSafe(level, Vec3.m_82512_(checkPosDown))) {
                return (y - offset).toDouble()
            }
        }

        // When no safe height is found, the starting Y comes back unchanged and canActivateCustom
        // then decides whether it is acceptable.
        return y.toDouble()
    }

    /**
     * A position counts as safe when m_280296_ is true for the block below and false for both the
     * block at the position and the one above it.
     */
    private fun isPositionSafe(level: ServerLevel, pos: Vec3): Boolean {
        val blockPos = BlockPos.m_274446_(pos)
        val below = level.m_8055_(blockPos.m_7495_())
        val at = level.m_8055_(blockPos)
        val above = level.m_8055_(blockPos.m_7494_())

        return below.m_280296_() && !at.m_280296_() && !above.m_280296_()
    }

    private fun spawnProjectionParticles(level: ServerLevel, pos: Vec3) {
        level.m_8767_(
            ParticleTypes.f_123745_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_,
            40, 0.5, 0.8, 0.5, 0.05
        )
        level.m_8767_(
            ParticleTypes.f_123760_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_,
            30, 0.3, 0.5, 0.3, 0.1
        )
    }

    /**
     * Requires both the syringe item and a blood_owner entry in its tag; a syringe without that
     * entry is not treated as a blood syringe.
     */
    private fun isBloodSyringe(stack: ItemStack): Boolean {
        if (stack.m_41720_() != ModItems.SYRINGE.get()) return false
        val tag = stack.m_41783_() ?: return false
        return tag.m_128441_("blood_owner")
    }

    /**
     * Returns null for a non-blood syringe, a blank owner string or an owner string that is not a
     * valid UUID. Otherwise it returns the result of the server's m_11259_ lookup for that UUID.
     */
    private fun getTargetPlayerFromSyringe(player: ServerPlayer, stack: ItemStack): ServerPlayer? {
        if (!isBloodSyringe(stack)) return null
        val tag = stack.m_41783_() ?: return null
        val ownerUuidString = tag.m_128461_("blood_owner") ?: return null
        if (ownerUuidString.isBlank()) return null
        val targetUuid = try {
            UUID.fromString(ownerUuidString)
        } catch (e: IllegalArgumentException) {
            return null
        }
        // canActivate reports a null result here as "Could not find target player!"
        return player.f_8924_.m_6846_().m_11259_(targetUuid)
    }

    // Data storage keys
    companion object {
        /**
         * All keys are stored in the player's powerData compound. The original and destination
         * coordinates are checked for presence through their X key alone.
         */
        private const val IS_PROJECTING_KEY = "astral_is_projecting"
        private const val CLONE_UUID_KEY = "astral_clone_uuid"
        private const val PROJECTION_END_KEY = "astral_projection_end"
        private const val ORIGINAL_X_KEY = "astral_original_x"
        private const val ORIGINAL_Y_KEY = "astral_original_y"
        private const val ORIGINAL_Z_KEY = "astral_original_z"
        /**
         * The destination keys are not removed by clearProjectionState, so a saved destination
         * outlives any number of projections.
         */
        private const val DEST_X_KEY = "astral_dest_x"
        private const val DEST_Y_KEY = "astral_dest_y"
        private const val DEST_Z_KEY = "astral_dest_z"
    }

    /**
     * Defaults to false when the key is absent.
     */
    private fun isProjecting(player: ServerPlayer): Boolean =
        getPowerDataBoolean(player, IS_PROJECTING_KEY, false)

    /**
     * Returns null for a blank or malformed string, and callers then skip their clone handling.
     */
    private fun getCloneUuid(player: ServerPlayer): UUID? {
        val uuidStr = getPowerDataString(player, CLONE_UUID_KEY, "")
        if (uuidStr.isBlank()) return null
        return try {
            UUID.fromString(uuidStr)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Read-modify-write: the changed data is written back through setCompoundVData.
     */
    private fun saveOriginalPosition(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128347_(ORIGINAL_X_KEY, player.m_20185_())
        data.powerData.m_128347_(ORIGINAL_Y_KEY, player.m_20186_())
        data.powerData.m_128347_(ORIGINAL_Z_KEY, player.m_20189_())
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Only the X key's presence is checked, so the Y and Z values are read with the compound's own
     * defaults if missing.
     */
    private fun getOriginalPosition(player: ServerPlayer): Vec3? {
        val data = CompoundVData.getCompoundVData(player)
        if (!data.powerData.m_128441_(ORIGINAL_X_KEY)) return null
        return Vec3(
            data.powerData.m_128459_(ORIGINAL_X_KEY),
            data.powerData.m_128459_(ORIGINAL_Y_KEY),
            data.powerData.m_128459_(ORIGINAL_Z_KEY)
        )
    }

    /**
     * Stores the player's own current position, not a chosen target.
     */
    private fun saveDestination(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128347_(DEST_X_KEY, player.m_20185_())
        data.powerData.m_128347_(DEST_Y_KEY, player.m_20186_())
        data.powerData.m_128347_(DEST_Z_KEY, player.m_20189_())
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Decides whether canActivateCustom uses the saved point rather than a random one.
     */
    private fun hasSavedDestination(player: ServerPlayer): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        return data.powerData.m_128441_(DEST_X_KEY)
    }

    /**
     * The null return is never reached from canActivateCustom, which calls hasSavedDestination
     * first.
     */
    private fun getSavedDestination(player: ServerPlayer): Vec3? {
        val data = CompoundVData.getCompoundVData(player)
        if (!data.powerData.m_128441_(DEST_X_KEY)) return null
        return Vec3(
            data.powerData.m_128459_(DEST_X_KEY),
            data.powerData.m_128459_(DEST_Y_KEY),
            data.powerData.m_128459_(DEST_Z_KEY)
        )
    }

    /**
     * Clears only projection data. The projecting flag is set to false rather than removed, so
     * isProjecting still reads false.
     */
    private fun clearProjectionState(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128379_(IS_PROJECTING_KEY, false)
        data.powerData.m_128473_(CLONE_UUID_KEY)
        data.powerData.m_128473_(PROJECTION_END_KEY)
        data.powerData.m_128473_(ORIGINAL_X_KEY)
        data.powerData.m_128473_(ORIGINAL_Y_KEY)
        data.powerData.m_128473_(ORIGINAL_Z_KEY)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Used as the upper bound of the random distance; for example, level 5 projects 500 to 1000
     * blocks away.
     */
    private fun getRange(level: Int): Double = when (level) {
        1 -> 150.0
        2 -> 300.0
        3 -> 500.0
        4 -> 750.0
        5 -> 1000.0
        else -> 150.0
    }

    /**
     * Milliseconds; level 5 lasts 180_000 ms, which is three minutes.
     */
    private fun getDuration(level: Int): Long = when (level) {
        1 -> 15_000L
        2 -> 30_000L
        3 -> 60_000L
        4 -> 120_000L
        5 -> 180_000L
        else -> 15_000L
    }
}
