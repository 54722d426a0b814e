/*
 * Implements a two-press activated power: the first press snapshots the player's position,
 * rotation, health, hunger, experience, dimension, inventory and effects into CompoundVData power
 * data and starts world tracking. A second press within the level's save window schedules a recall
 * instead. tick performs the recall once a short delay has passed: it restores the player, applies
 * the world rewind, then clears the snapshot. executeActivation records which branch ran in an
 * action flag, and getCooldownDuration reads and clears that flag, so the cooldown can only
 * reflect an activation that ran before it.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.rewind.RewindWorldTracker
import melvelio.mods.geneticscompoundvedition.mixin.FoodDataAccessor
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.phys.Vec3

/**
 * Rewind: save your state and later rewind to it.
 * Save window and cooldown scale with power level.
 */
class RewindPower : ActivatedPower() {
    override val id = OtherUtil.modResource("rewind")
    override val displayName: MutableComponent = Component.literal("Rewind")
    override val description = listOf(
        Component.literal("Save your current state, then rewind to it"),
        Component.literal("Time window increases with power level")
    )
    override val icon = OtherUtil.modResource("textures/power/rewind.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.B

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // The cost is a flat 2 hunger at every level.
        return PowerCost(hunger = 2)
    }

    override val maxLevel: Int = 5

    /**
     * Returns milliseconds. A recall at level 3 gives 5 * 60 * 1000 = 300000 ms. A save or an
     * empty flag gives 0, so the player can press again right away to recall. Levels outside 1..5
     * fall back to level 1's seven minutes.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        val action = getPowerDataString(player, ACTION_KEY, "")
        val cooldown = when (action) {
            ACTION_RECALL -> when (level) {
                1 -> 7 * 60 * 1000L
                2 -> 6 * 60 * 1000L
                3 -> 5 * 60 * 1000L
                4 -> 4 * 60 * 1000L
                5 -> 3 * 60 * 1000L
                else -> 7 * 60 * 1000L
            }
            else -> 0L
        }
        // The action flag is consumed here so only a recall starts the long cooldown
        if (action.isNotEmpty()) {
            setPowerData(player, ACTION_KEY, "")
        }
        return cooldown
    }

    /**
     * Picks recall when a snapshot is still inside the window, and save otherwise. Both branches
     * report success.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val now = System.currentTimeMillis()
        val savedAt = getPowerDataLong(player, SAVED_AT_KEY, 0L)
        val window = getSaveWindowMs(level)
        // A savedAt of 0 means nothing is saved. For example, at level 1 the window is 120000 ms,
        // so a press 130000 ms after saving counts as expired and takes the save branch, which
        // overwrites the old snapshot.
        val hasSaved = savedAt > 0L && now - savedAt <= window

        if (hasSaved) {
            setPowerData(player, ACTION_KEY, ACTION_RECALL)
            setPowerData(player, REWIND_PENDING_KEY, true)
            // The recall is not applied here. Only the pending flag and a trigger time 500 ms
            // ahead are stored; tick applies the recall after the sound and message go out.
            setPowerData(player, REWIND_TRIGGER_AT_KEY, now + REWIND_DELAY_MS)
            player.level().playSound(
                null,
                player.blockPosition(),
                ModSounds.REWIND.get(),
                SoundSource.PLAYERS,
                1f,
                1f
            )
            player.sendSystemMessage(Component.literal("Rewind triggered."))
            return true
        }

        // A fresh save replaces any earlier snapshot and restarts world tracking with the same
        // timestamp that is stored as SAVED_AT_KEY.
        saveSnapshot(player, now)
        RewindWorldTracker.startTracking(player, now)
        setPowerData(player, ACTION_KEY, ACTION_SAVE)
        player.sendSystemMessage(Component.literal("Rewind state saved."))
        return true
    }

    /**
     * Does nothing unless a recall is pending and its trigger time has been reached. A zero
     * trigger time is treated as not scheduled.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        val pending = getPowerDataBoolean(player, REWIND_PENDING_KEY, false)
        if (!pending) return
        val triggerAt = getPowerDataLong(player, REWIND_TRIGGER_AT_KEY, 0L)
        if (triggerAt <= 0L) return
        if (System.currentTimeMillis() < triggerAt) return

        // The player state is restored before the world rewind. Clearing the saved state
        // afterwards means the next press saves anew rather than recalling again. If the snapshot
        // is missing, restoreSnapshot returns quietly, but the pending flags are still reset
        // below.
        restoreSnapshot(player)
        RewindWorldTracker.applyWorldRewind(player)
        clearSavedState(player)
        setPowerData(player, REWIND_PENDING_KEY, false)
        setPowerData(player, REWIND_TRIGGER_AT_KEY, 0L)
    }

    /**
     * Removing the power discards the snapshot and its timestamp.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        clearSavedState(player)
    }

    /**
     * Returns the save window in milliseconds. Level 2 is 150000 ms, levels 3 to 5 share 180000
     * ms, and any other level gets 120000 ms.
     */
    private fun getSaveWindowMs(level: Int): Long {
        return when (level) {
            1 -> 2 * 60 * 1000L
            2 -> 2 * 60 * 1000L + 30 * 1000L
            3 -> 3 * 60 * 1000L
            4 -> 3 * 60 * 1000L
            5 -> 3 * 60 * 1000L
            else -> 2 * 60 * 1000L
        }
    }

    /**
     * Reads the data, removes the two keys, and writes the data back, the same pattern
     * saveSnapshot uses.
     */
    private fun clearSavedState(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.remove(SNAPSHOT_KEY)
        data.powerData.remove(SAVED_AT_KEY)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Stores everything in one nested compound under SNAPSHOT_KEY, with the timestamp beside it in
     * powerData. The dimension is kept as a resource location string so restore can look up the
     * level again.
     */
    private fun saveSnapshot(player: ServerPlayer, timestamp: Long) {
        val snapshot = CompoundTag().apply {
            putDouble(POS_X_KEY, player.x)
            putDouble(POS_Y_KEY, player.y)
            putDouble(POS_Z_KEY, player.z)
            putFloat(YAW_KEY, player.yRot)
            putFloat(PITCH_KEY, player.xRot)
            putFloat(HEAD_YAW_KEY, player.yHeadRot)
            putFloat(BODY_YAW_KEY, player.yBodyRot)
            putFloat(HEALTH_KEY, player.health)
            putInt(FOOD_LEVEL_KEY, player.foodData.foodLevel)
            putFloat(SATURATION_KEY, player.foodData.saturationLevel)
            putFloat(EXHAUSTION_KEY, player.foodData.exhaustionLevel)
            putInt(XP_LEVEL_KEY, player.experienceLevel)
            putFloat(XP_PROGRESS_KEY, player.experienceProgress)
            putInt(XP_TOTAL_KEY, player.totalExperience)
            putString(DIMENSION_KEY, player.level().dimension().location().toString())
            val inventoryTag = ListTag()
            // The inventory's own serializer fills the list, and restore hands that same list back
            // to inventory.load.
            player.inventory.save(inventoryTag)
            put(INVENTORY_KEY, inventoryTag)
            putInt(SELECTED_SLOT_KEY, player.inventory.selected)
            val effectsTag = ListTag()
            // Each active effect is written as its own compound so it can be rebuilt with
            // MobEffectInstance.load.
            for (effect in player.activeEffects) {
                val effectTag = CompoundTag()
                effect.save(effectTag)
                effectsTag.add(effectTag)
            }
            put(EFFECTS_KEY, effectsTag)
        }
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.put(SNAPSHOT_KEY, snapshot)
        data.powerData.putLong(SAVED_AT_KEY, timestamp)
        CompoundVData.setCompoundVData(player, data)
    }

    private fun restoreSnapshot(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        // 10 is the NBT compound type, so a missing or wrongly typed snapshot ends the restore
        // before any state changes.
        if (!data.powerData.contains(SNAPSHOT_KEY, 10)) return
        val snapshot = data.powerData.getCompound(SNAPSHOT_KEY)
        val pos = Vec3(
            snapshot.getDouble(POS_X_KEY),
            snapshot.getDouble(POS_Y_KEY),
            snapshot.getDouble(POS_Z_KEY)
        )
        val yaw = snapshot.getFloat(YAW_KEY)
        val pitch = snapshot.getFloat(PITCH_KEY)
        val headYaw = snapshot.getFloat(HEAD_YAW_KEY)
        val bodyYaw = snapshot.getFloat(BODY_YAW_KEY)
        val health = snapshot.getFloat(HEALTH_KEY)
        val dimensionId = snapshot.getString(DIMENSION_KEY)

        val targetLevel = getTargetLevel(player, dimensionId)
        // A different dimension uses the cross-level teleport, which also sets rotation. The same
        // level, a blank id, or a dimension that no longer resolves teleports within the current
        // level at the saved coordinates and sets yaw and pitch by hand.
        if (targetLevel != null && targetLevel != player.level()) {
            player.teleportTo(targetLevel, pos.x, pos.y, pos.z, yaw, pitch)
        } else {
            player.teleportTo(pos.x, pos.y, pos.z)
            player.yRot = yaw
            player.xRot = pitch
        }

        player.yHeadRot = headYaw
        player.yBodyRot = bodyYaw
        // Fall distance and fire are cleared so the player is not hurt by a fall or burning that
        // happened after the save.
        player.fallDistance = 0.0f
        // Health is capped at the current maximum. A saved 20 with a maximum now of 16 restores
        // 16.
        player.health = health.coerceAtMost(player.maxHealth)
        player.clearFire()

        player.foodData.foodLevel = snapshot.getInt(FOOD_LEVEL_KEY)
        // Saturation and exhaustion are written through the FoodDataAccessor cast, while the food
        // level uses the plain setter.
        val foodAccessor = player.foodData as FoodDataAccessor
        foodAccessor.setSaturationLevel(snapshot.getFloat(SATURATION_KEY))
        foodAccessor.setExhaustionLevel(snapshot.getFloat(EXHAUSTION_KEY))

        // All three experience fields are set directly from the snapshot, without recalculation.
        player.experienceLevel = snapshot.getInt(XP_LEVEL_KEY)
        player.experienceProgress = snapshot.getFloat(XP_PROGRESS_KEY)
        player.totalExperience = snapshot.getInt(XP_TOTAL_KEY)

        // The saved inventory replaces the current one and the held slot is restored. setChanged
        // flags the inventory as modified after the bulk load.
        if (snapshot.contains(INVENTORY_KEY, Tag.TAG_LIST)) {
            val inventoryTag = snapshot.getList(INVENTORY_KEY, Tag.TAG_COMPOUND)
            player.inventory.load(inventoryTag)
            player.inventory.selected = snapshot.getInt(SELECTED_SLOT_KEY)
            player.inventory.setChanged()
        }

        // Current effects are removed first, so effects gained after the save do not survive the
        // rewind. Entries that fail to load as null are skipped.
        player.removeAllEffects()
        if (snapshot.contains(EFFECTS_KEY, Tag.TAG_LIST)) {
            val effectsTag = snapshot.getList(EFFECTS_KEY, Tag.TAG_COMPOUND)
            effectsTag.forEach { tag ->
                val effect = MobEffectInstance.load(tag as CompoundTag)
                if (effect != null) {
                    player.addEffect(effect)
                }
            }
        }
    }

    private fun getTargetLevel(player: ServerPlayer, dimensionId: String): ServerLevel? {
        // A blank id yields null, which sends restoreSnapshot down the same-level teleport branch.
        if (dimensionId.isBlank()) return null
        val key = ResourceKey.create(Registries.DIMENSION, ResourceLocation(dimensionId))
        return player.server.getLevel(key)
    }

    /**
     * The position through dimension keys name fields inside the nested snapshot compound.
     * SAVED_AT, pending, trigger and action are stored directly in powerData.
     */
    companion object {
        private const val POS_X_KEY = "rewind_pos_x"
        private const val POS_Y_KEY = "rewind_pos_y"
        private const val POS_Z_KEY = "rewind_pos_z"
        private const val YAW_KEY = "rewind_yaw"
        private const val PITCH_KEY = "rewind_pitch"
        private const val HEAD_YAW_KEY = "rewind_head_yaw"
        private const val BODY_YAW_KEY = "rewind_body_yaw"
        private const val HEALTH_KEY = "rewind_health"
        private const val FOOD_LEVEL_KEY = "rewind_food_level"
        private const val SATURATION_KEY = "rewind_saturation"
        private const val EXHAUSTION_KEY = "rewind_exhaustion"
        private const val XP_LEVEL_KEY = "rewind_xp_level"
        private const val XP_PROGRESS_KEY = "rewind_xp_progress"
        private const val XP_TOTAL_KEY = "rewind_xp_total"
        private const val INVENTORY_KEY = "rewind_inventory"
        private const val SELECTED_SLOT_KEY = "rewind_selected_slot"
        private const val EFFECTS_KEY = "rewind_effects"
        private const val DIMENSION_KEY = "rewind_dimension"
        private const val SNAPSHOT_KEY = "rewind_snapshot"
        private const val SAVED_AT_KEY = "rewind_saved_at"
        private const val REWIND_PENDING_KEY = "rewind_pending"
        private const val REWIND_TRIGGER_AT_KEY = "rewind_trigger_at"
        private const val ACTION_KEY = "rewind_action"
        private const val ACTION_SAVE = "save"
        private const val ACTION_RECALL = "recall"
        /**
         * The delay between a recall press and tick applying the restore.
         */
        private const val REWIND_DELAY_MS = 500L
    }
}
