/*
 * Hides the player through a toggled power. Turning it on moves the four worn armor pieces into an
 * NBT compound kept in the player's power data, enables a client shader and, after a one-second
 * fade-in, applies a three-second invisibility effect that `onActiveTick` keeps refreshing. Each
 * active tick also enforces a maximum duration per level, shares the effect with nearby players at
 * levels 4 and 5, grants XP and drains hunger, forcing the power off with a cooldown when time
 * runs out or food falls below 3. Turning it off returns the armor, disables the shader and clears
 * the effect one second later unless the power was turned back on.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.ItemStack

class InvisibilityPower : ToggledPower() {
    
    override val id = OtherUtil.modResource("invisibility")
    override val displayName = Component.literal("Invisibility")
    override val description = listOf(
        Component.literal("Turn invisible while active"),
        Component.literal("Level 4+: Share invisibility with nearby players"),
        Component.literal("Consumes hunger over time")
    )
    override val icon = OtherUtil.modResource("textures/power/invisibility.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.D
    override val maxLevel = 5
    
    companion object {
        /**
         * The four worn slots that are stashed; each slot's enum name is its key inside the stored
         * compound, and `onToggleOff` reads the keys back by the same names.
         */
        private val ARMOR_SLOTS = listOf(
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
        )
        private const val ARMOR_KEY = "_invis_armor"

        /**
         * Wall-clock milliseconds, while the scheduled tasks wait 20 ticks; the two line up only
         * at the normal 20 ticks per second.
         */
        private const val FADE_DURATION_MS = 1000L
        /**
         * Both keys hold absolute `System.currentTimeMillis()` deadlines, not durations.
         */
        private const val FADE_IN_KEY = "_invis_fade_in_until"
        private const val FADE_OUT_KEY = "_invis_fade_out_until"
    }
    
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost(1)
    override fun getCooldownDuration(player: ServerPlayer, level: Int) = 1000L
    
    /**
     * Only non-empty slots are saved and cleared, so a slot absent from the compound means nothing
     * was worn there. This always returns true, so activation never fails here.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        // Store and remove armor
        val cvData = CompoundVData.getCompoundVData(player)
        val armorTag = CompoundTag()
        
        for (slot in ARMOR_SLOTS) {
            val item = player.getItemBySlot(slot)
            if (!item.isEmpty) {
                armorTag.put(slot.name, item.save(CompoundTag()))
                player.setItemSlot(slot, ItemStack.EMPTY)
            }
        }
        // `put` replaces any compound already under this key, so armor saved by an earlier
        // toggle-on that was never restored is overwritten.
        cvData.powerData.put(ARMOR_KEY, armorTag)
        CompoundVData.setCompoundVData(player, cvData)
        
        // Enable invisibility shader client-side
        melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SInvisibilityShaderPacket(true).messagePlayer(player)
        
        // Start fade-in and set fade-in timer
        val serverLevel = player.level() as? ServerLevel
        val now = System.currentTimeMillis()
        // `onActiveTick` skips applying the effect until this deadline passes. For example,
        // toggled on at 10,000 ms, the effect starts on the first tick at or after 11,000 ms.
        setPowerData(player, FADE_IN_KEY, now + FADE_DURATION_MS)
        serverLevel?.apply {
            playSound(
                null,
                player.blockPosition(),
                ModSounds.INVISIBILITY.get(),
                SoundSource.PLAYERS,
                1f,
                1f
            )
            // After 20 ticks this applies the effect once, if the power is still on and the
            // fade-in deadline has passed. It does the same as `onActiveTick`, which applies the
            // effect on every tick after the deadline.
            melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions.scheduleTaskInTicks(this, 20) {
                if (isActive(player) && System.currentTimeMillis() >= getPowerDataLong(player, FADE_IN_KEY, 0L)) {
                    applyInvisibility(player)
                }
            }
        }
        
        player.sendSystemMessage(Component.literal("Invisibility activated!"))
        // The per-hunger figures match the `hungerInterval` table in `onActiveTick` (100 to 180
        // ticks, which is 5 to 9 seconds), so changing one table means changing the other.
        player.sendSystemMessage(Component.literal("Duration: ${when(level) {
            1 -> "~5 seconds per hunger"
            2 -> "~6 seconds per hunger"
            3 -> "~7 seconds per hunger"
            4 -> "~8 seconds per hunger (shares with nearby players)"
            5 -> "~9 seconds per hunger (shares with nearby players)"
            else -> "unknown duration"
        }}"))
        
        // `getShareRadius` gives 5 m at level 4 and 8 m at level 5.
        if (level >= 4) {
            val radius = getShareRadius(level)
            player.sendSystemMessage(Component.literal("Sharing invisibility in ${radius}m radius"))
        }
        
        return true
    }
    
    /**
     * Called by the toggle, by `onPowerRemoved`, and by `onActiveTick` when it forces the power
     * off. In that last case `setActive(false)` runs only after this returns, but the scheduled
     * check below runs 20 ticks later, once the flag is off.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Restore armor
        val cvData = CompoundVData.getCompoundVData(player)
        val armorTag = cvData.powerData.getCompound(ARMOR_KEY)
        
        for (slot in ARMOR_SLOTS) {
            val itemTag = armorTag.getCompound(slot.name)
            // A slot missing from the tag, or a missing ARMOR_KEY, gives an empty compound, so
            // that slot is left as is. Otherwise the saved item goes back into the slot and
            // whatever the slot now holds moves to the inventory, or is dropped when it is full.
            if (!itemTag.isEmpty) {
                val current = player.getItemBySlot(slot)
                if (!current.isEmpty && !player.inventory.add(current)) player.drop(current, false)
                player.setItemSlot(slot, ItemStack.of(itemTag))
            }
        }
        // With the key gone, a second toggle-off without a toggle-on in between restores nothing,
        // because every slot then reads as an empty compound.
        cvData.powerData.remove(ARMOR_KEY)
        CompoundVData.setCompoundVData(player, cvData)
        
        // Disable invisibility shader client-side
        melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SInvisibilityShaderPacket(false).messagePlayer(player)
        
        // Start fade-out and set fade-out timer
        val serverLevel = player.level() as? ServerLevel
        val now = System.currentTimeMillis()
        // Kept in a local so the scheduled closure can tell whether a later toggle-off has
        // replaced the stored value.
        val fadeOutUntil = now + FADE_DURATION_MS
        setPowerData(player, FADE_OUT_KEY, fadeOutUntil)
        serverLevel?.apply {
            playSound(
                null,
                player.blockPosition(),
                ModSounds.INVISIBILITY.get(),
                SoundSource.PLAYERS,
                1f,
                1f
            )
            melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions.scheduleTaskInTicks(this, 20) {
                // The effect is cleared only if the power is still off and this is the latest
                // toggle-off, so toggling back on within the second keeps it. `level` is the
                // level passed to this toggle-off.
                if (!isActive(player) && getPowerDataLong(player, FADE_OUT_KEY, 0L) == fadeOutUntil) {
                    // Clears any invisibility effect on the player, whatever its source.
                    player.removeEffect(MobEffects.INVISIBILITY)
                    if (level >= 4) removeSharedInvisibility(player, level)
                }
            }
        }
        
        player.sendSystemMessage(Component.literal("Invisibility deactivated"))
    }
    
    override fun onPowerRemoved(player: ServerPlayer) {
        // Clean up if removed while active
        if (isActive(player)) {
            val cvData = CompoundVData.getCompoundVData(player)
            // The stored power level decides whether shared invisibility is cleared. `setActive`
            // is not called here.
            onToggleOff(player, cvData.powerLevel)
        }
    }

    // onActiveTick() for power-specific behavior:
    override fun onActiveTick(player: ServerPlayer, level: Int) {
        // Ensure invisibility is applied
        val now = System.currentTimeMillis()
        // A value of 0 means no fade-in was recorded, so the effect is applied at once.
        val fadeInUntil = getPowerDataLong(player, FADE_IN_KEY, 0L)
        if (fadeInUntil == 0L || now >= fadeInUntil) {
            applyInvisibility(player)
        }

        val maxDuration = getMaxDuration(level)
        // Both values are milliseconds. For example, at level 2 the power is forced off once it
        // has been active for 300,000 ms, which is 5 minutes.
        if (getCurrentActivationDuration(player) >= maxDuration) {
            player.sendSystemMessage(Component.literal("Invisibility expired"))
            onToggleOff(player, level)
            setActive(player, false)
            setCooldown(player, "${id.path}_toggle", getCooldownDuration(player, level))
            // Returning here stops the sharing, XP and hunger steps from running after the power
            // is already off.
            return
        }
        
        val serverLevel = player.level() as? ServerLevel ?: return
        
        // Handle sharing invisibility with nearby players (level 4+)
        if (level >= 4 && serverLevel.gameTime % 20 == 0L) { // Check every second
            shareInvisibilityWithNearby(player, level, serverLevel)
        }

        // XP gain: grant 1 XP every 10 seconds while active
        if (serverLevel.gameTime % 200L == 0L) {
            grantXP(player, 1)
        }
        
        // Drain hunger based on level - slower at higher levels
        val hungerInterval = when (level) {
            1 -> 100L  // Every 5 seconds
            2 -> 120L  // Every 6 seconds
            3 -> 140L  // Every 7 seconds
            4 -> 160L  // Every 8 seconds
            5 -> 180L  // Every 9 seconds
            else -> 100L
        }
        // For example, at level 3 one food point is lost on each tick whose `gameTime` is a
        // multiple of 140. Invulnerable players and players already at 0 food lose nothing.
        if (serverLevel.gameTime % hungerInterval == 0L) {
            if (!player.abilities.invulnerable && player.foodData.foodLevel > 0) {
                player.foodData.foodLevel--
            }
        }
        
        // Check if too hungry to continue
        if (player.foodData.foodLevel < 3) {
            player.sendSystemMessage(Component.literal("Too hungry to stay invisible!"))
            onToggleOff(player, level)
            setActive(player, false)
            // Set cooldown manually since we're forcing off
            setCooldown(player, "${id.path}_toggle", getCooldownDuration(player, level))
        }
    }
    
    /**
     * Milliseconds compared against `getCurrentActivationDuration`; any level outside 1 to 5 falls
     * back to one minute.
     */
    private fun getMaxDuration(level: Int): Long {
        return when (level) {
            1 -> 60000L   // 1 minute
            2 -> 300000L  // 5 minutes
            3 -> 600000L  // 10 minutes
            4 -> 900000L  // 15 minutes
            5 -> 1200000L // 20 minutes
            else -> 60000L
        }
    }
    
    // Apply a short invisibility effect, refreshed while active
    private fun applyInvisibility(player: ServerPlayer) {
        // 60 ticks at amplifier 0, not ambient, with no particles and no icon. Because it is
        // refreshed every tick, it lasts up to three seconds after refreshing stops.
        player.addEffect(MobEffectInstance(
            MobEffects.INVISIBILITY,
            60,
            0,
            false,
            false,
            false
        ))
    }
    
    private fun getShareRadius(level: Int): Double {
        return when (level) {
            4 -> 5.0
            5 -> 8.0
            else -> 0.0
        }
    }
    
    /**
     * The search box is the caster's hitbox grown by the radius on every side, so reach is
     * measured from the hitbox edges as a box, not a sphere. The caster and dead players are
     * excluded.
     */
    private fun shareInvisibilityWithNearby(player: ServerPlayer, level: Int, serverLevel: ServerLevel) {
        val radius = getShareRadius(level)
        if (radius <= 0) return
        
        val nearbyPlayers = serverLevel.getEntitiesOfClass(
            ServerPlayer::class.java,
            player.boundingBox.inflate(radius)
        ) { it != player && it.isAlive }
        
        for (nearbyPlayer in nearbyPlayers) {
            // Apply invisibility to nearby players
            nearbyPlayer.addEffect(MobEffectInstance(
                MobEffects.INVISIBILITY,
                60,
                0,
                false,
                false,
                false
            ))
            
            // Mark in their persistent data that they're invisible from our power
            val key = "_shared_invis_${player.uuid}"
            // Only the presence of this per-caster key is read later, by
            // `removeSharedInvisibility`; the stored time is not used.
            nearbyPlayer.persistentData.putLong(key, System.currentTimeMillis())
        }
    }
    
    /**
     * The box is grown by radius + 5, so recipients who moved up to 5 blocks further away are
     * still cleared. Players outside it keep their marker key, and their effect runs out within
     * three seconds. Removal clears any invisibility the marked player has, not just the shared
     * one.
     */
    private fun removeSharedInvisibility(player: ServerPlayer, level: Int) {
        val serverLevel = player.level() as? ServerLevel ?: return
        val radius = getShareRadius(level)
        if (radius <= 0) return
        
        // Remove shared invisibility effects
        val nearbyPlayers = serverLevel.getEntitiesOfClass(
            ServerPlayer::class.java,
            player.boundingBox.inflate(radius + 5) // Check with buffer
        )
        
        for (nearbyPlayer in nearbyPlayers) {
            val key = "_shared_invis_${player.uuid}"
            if (nearbyPlayer.persistentData.contains(key)) {
                nearbyPlayer.removeEffect(MobEffects.INVISIBILITY)
                nearbyPlayer.persistentData.remove(key)
            }
        }
    }
}
