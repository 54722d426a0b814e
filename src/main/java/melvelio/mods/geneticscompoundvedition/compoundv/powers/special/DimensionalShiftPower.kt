/*
 * Turns the player into a "shifted" state that hides them from unshifted players, and hides
 * unshifted players and nearby entities from them. Activation spends the cost and starts a 60-tick
 * charge stored in powerData. tick() counts the charge down, then calls onToggleOn and marks the
 * power active. While active, onActiveTick resends entity-removal packets every 5 ticks and counts
 * down a duration set by level; on expiry it calls onToggleOff. A caster who was crouching at
 * level 3 or higher pulls nearby players in, and pulledByCaster lets onToggleOff release them.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SDimensionalShiftShaderPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.AABB

/**
 * Charge state, pull mode and start tick are per-player powerData entries. shiftedPlayers and
 * pulledByCaster live in the companion, so every instance shares them and every other shifted
 * player sees them.
 */
class DimensionalShiftPower : ToggledPower() {

    override val id: ResourceLocation = OtherUtil.modResource("dimensional_shift")
    override val displayName: MutableComponent = Component.literal("Dimensional Shift")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Phase into the ghost dimension"),
        Component.literal("Invisible to non-shifted players"),
        Component.literal("Non-shifted entities disappear from your view"),
        Component.literal("Timer: L1=15s → L5=3min | L3+: crouch to pull nearby players")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/dimensional_shift.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.S
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // The cost is 2 at every level; the level argument is ignored.
        return PowerCost(2)
    }

    // 15s cooldown
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 15000L

    /**
     * When the power is not already active, this replaces the base activation. Resources are spent
     * at charge start, and true is returned even though the shift only begins when tick() finishes
     * the charge.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // If already shifted, defer to the normal toggle handling
        if (isActive(player)) return super.onActivate(player, level)

        // Already charging — ignore further input
        if (getPowerDataBoolean(player, LOADING_KEY, false)) return false

        val canDo = canActivate(player, level)
        if (!canDo.isSuccess) {
            // Any result where isSuccess is false is treated as a Failure when its reason is read.
            player.sendSystemMessage((canDo as PowerActivationResult.Failure).reason)
            return false
        }

        consumeResources(player, getCost(player, level))

        // Begin loading phase (3 second charge-up)
        setPowerData(player, LOADING_KEY, true)
        // The start is stored in game ticks, so tick() can subtract it from the current gameTime.
        setPowerData(player, LOAD_START_KEY, player.level().gameTime)
        // Snapshot crouch state to pull nearby players when shift completes
        setPowerData(player, PULL_MODE_KEY, player.isShiftKeyDown && level >= 3)

        player.level().playSound(null, player.blockPosition(), ModSounds.SHIFT.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // Don't apply shift yet — effects are triggered by tick() once loading completes
        return true
    }

    // Override tick to handle loading phase before delegating to normal active tick
    override fun tick(player: ServerPlayer, level: Int) {
        // During the charge, super.tick is never reached, so onActiveTick cannot run before the
        // shift exists.
        if (getPowerDataBoolean(player, LOADING_KEY, false)) {
            val loadStart = getPowerDataLong(player, LOAD_START_KEY, player.level().gameTime)
            val elapsed = player.level().gameTime - loadStart
            // Example: elapsed 0 gives 60/20+1 = 4s; elapsed 30 gives 1+1 = 2s; elapsed 59 gives
            // 0+1 = 1s, so the bar never shows 0.
            val remaining = ((60L - elapsed) / 20L).coerceAtLeast(0L) + 1L
            player.displayClientMessage(Component.literal("§5[Shift] Charging... ${remaining}s"), true)
            // 60 ticks is the 3-second charge at 20 ticks per second.
            if (elapsed >= 60L) {
                // Loading done — clear flags from persistent data
                val data = CompoundVData.getCompoundVData(player)
                // Both flags are cleared before onToggleOn, whatever it returns, so later ticks
                // stop charging and fall through to super.tick.
                data.powerData.remove(LOADING_KEY)
                data.powerData.remove(LOAD_START_KEY)
                CompoundVData.setCompoundVData(player, data)
                // Trigger the shift
                val success = onToggleOn(player, level)
                if (success) {
                    setActive(player, true)
                    val d = CompoundVData.getCompoundVData(player)
                    // Counts one usage and records wall-clock milliseconds, unlike the tick-based
                    // keys.
                    d.totalUsageCount += 1
                    d.lastActivationTime = System.currentTimeMillis()
                    CompoundVData.setCompoundVData(player, d)
                }
            }
            return
        }
        super.tick(player, level)
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        val server = player.server ?: return false

        // The caster joins the set first, so the pull filter below and other players' isShifted
        // checks already treat them as shifted.
        shiftedPlayers.add(player.uuid)
        // A player running their own shift is no longer tied to whoever pulled them in.
        pulledByCaster.values.forEach { it.remove(player.uuid) }
        setPowerData(player, START_TICK_KEY, player.level().gameTime)

        player.level().playSound(null, player.blockPosition(), ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        // 999999 ticks is effectively permanent until onToggleOff removes it.
        player.addEffect(MobEffectInstance(MobEffects.INVISIBILITY, 999999, 0, true, false))

        // Hide the shifting player and all non-shifted players from each other
        for (other in server.playerList.players) {
            if (other.uuid == player.uuid) continue
            if (!isShifted(other.uuid)) {
                // Removal is sent in both directions, so neither client keeps the other's entity.
                other.connection.send(ClientboundRemoveEntitiesPacket(player.id))
                player.connection.send(ClientboundRemoveEntitiesPacket(other.id))
            }
        }
        // Restore visibility of other shifted players to each other
        for (other in server.playerList.players) {
            if (other.uuid == player.uuid) continue
            if (isShifted(other.uuid)) {
                // Shifted players see each other: add packets re-create entities that were removed
                // earlier.
                player.connection.send(other.createAddEntityPacket())
                other.connection.send(player.createAddEntityPacket())
            }
        }

        SDimensionalShiftShaderPacket(true).messagePlayer(player)
        player.sendSystemMessage(Component.literal("[Shift] You have entered the ghost dimension"))

        // Crouch pull: after shift is active, pull nearby players into the ghost dimension
        if (getPowerDataBoolean(player, PULL_MODE_KEY, false)) {
            // A radius of 2 gives a 4-block cube centred on the caster.
            val pullRadius = 2.0
            val pullBox = AABB(
                player.x - pullRadius, player.y - pullRadius, player.z - pullRadius,
                player.x + pullRadius, player.y + pullRadius, player.z + pullRadius
            )
            // Players who are already shifted are excluded, so they are never recorded as pulled
            // by this caster.
            val nearby = player.serverLevel().getEntitiesOfClass(ServerPlayer::class.java, pullBox) { other ->
                other.uuid != player.uuid && !isShifted(other.uuid)
            }
            for (nearbyPlayer in nearby) {
                // Pulled players get no start tick and no active flag; they stay shifted until the
                // caster toggles off.
                shiftedPlayers.add(nearbyPlayer.uuid)
                nearbyPlayer.addEffect(MobEffectInstance(MobEffects.INVISIBILITY, 999999, 0, true, false))
                // Hide them from all non-shifted players
                for (other in server.playerList.players) {
                    if (other.uuid == nearbyPlayer.uuid) continue
                    if (!isShifted(other.uuid)) {
                        other.connection.send(ClientboundRemoveEntitiesPacket(nearbyPlayer.id))
                        nearbyPlayer.connection.send(ClientboundRemoveEntitiesPacket(other.id))
                    }
                }
                SDimensionalShiftShaderPacket(true).messagePlayer(nearbyPlayer)
                nearbyPlayer.sendSystemMessage(Component.literal("[Shift] You were pulled into the ghost dimension!"))
                // Track who pulled them so we can restore them when caster toggles off
                pulledByCaster.getOrPut(player.uuid) { mutableSetOf() }.add(nearbyPlayer.uuid)
            }
            // Clear the pull-mode flag from persistent data
            val casterData = CompoundVData.getCompoundVData(player)
            // Removing the flag means a later shift without crouching does not pull.
            casterData.powerData.remove(PULL_MODE_KEY)
            CompoundVData.setCompoundVData(player, casterData)
        }
        return true
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Removing the caster first makes isShifted false for them, so the release loop below also
        // re-shows pulled players to the caster.
        shiftedPlayers.remove(player.uuid)
        player.removeEffect(MobEffects.INVISIBILITY)
        player.level().playSound(null, player.blockPosition(), ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        SDimensionalShiftShaderPacket(false).messagePlayer(player)

        // With a null server, the visibility packets and player lookups are skipped, but the set,
        // powerData and pull map are still cleared.
        val server = player.server

        // Restore visibility between this player and all non-shifted players
        if (server != null) {
            for (other in server.playerList.players) {
                if (other.uuid == player.uuid) continue
                if (!isShifted(other.uuid)) {
                    player.connection.send(other.createAddEntityPacket())
                    other.connection.send(player.createAddEntityPacket())
                }
            }
        }

        // Clear the shift start tick from persistent data
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.remove(START_TICK_KEY)
        CompoundVData.setCompoundVData(player, data)

        // Release any players this caster pulled in
        val pulled = pulledByCaster.remove(player.uuid)
        if (pulled != null) {
            for (pulledUuid in pulled) {
                shiftedPlayers.remove(pulledUuid)
                // A pulled player leaves the shifted set even when offline or when there is no
                // server.
                if (server == null) continue
                val pulledPlayer = server.playerList.getPlayer(pulledUuid) ?: continue
                pulledPlayer.removeEffect(MobEffects.INVISIBILITY)
                // Restore their visibility to non-shifted players
                for (other in server.playerList.players) {
                    if (other.uuid == pulledPlayer.uuid) continue
                    if (!isShifted(other.uuid)) {
                        pulledPlayer.connection.send(other.createAddEntityPacket())
                        other.connection.send(pulledPlayer.createAddEntityPacket())
                    }
                }
                SDimensionalShiftShaderPacket(false).messagePlayer(pulledPlayer)
                pulledPlayer.sendSystemMessage(Component.literal("[Shift] You have been pulled back to reality"))
            }
        }

        player.sendSystemMessage(Component.literal("[Shift] You have returned to reality"))
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val now = player.level().gameTime
        // If the start tick is missing, it defaults to now, so elapsed is 0 and the full duration
        // remains.
        val startTick = getPowerDataLong(player, START_TICK_KEY, now)
        val elapsed = now - startTick
        // Example: at level 3 the limit is 1200 ticks; after 300 ticks, remaining is 900, shown as
        // 45s.
        val remaining = maxDurationTicks(level) - elapsed

        // Show countdown actionbar
        val secsLeft = (remaining / 20).coerceAtLeast(0)
        player.displayClientMessage(Component.literal("§5[Shift] ${secsLeft}s remaining"), true)

        // Periodic nausea
        if (now % 40L == 0L) {
            player.addEffect(MobEffectInstance(MobEffects.CONFUSION, 60, 0, true, false, false))
        }

        // Continuously enforce invisibility to non-shifted players + cull non-player entities
        if (now % 5L == 0L) {
            player.addEffect(MobEffectInstance(MobEffects.INVISIBILITY, 999999, 0, true, false))
            // This return leaves the whole method, so the expiry check below is also skipped when
            // there is no server.
            val server = player.server ?: return
            for (other in server.playerList.players) {
                if (other.uuid == player.uuid) continue
                if (!isShifted(other.uuid)) {
                    player.connection.send(ClientboundRemoveEntitiesPacket(other.id))
                    other.connection.send(ClientboundRemoveEntitiesPacket(player.id))
                }
            }
            // Remove non-player entities (mobs, items, projectiles) from shifted player's view
            val nearbyEntities = player.serverLevel()
                .getEntitiesOfClass(Entity::class.java, player.boundingBox.inflate(64.0)) { e ->
                    e.uuid != player.uuid && e !is ServerPlayer
                }
            for (entity in nearbyEntities) {
                player.connection.send(ClientboundRemoveEntitiesPacket(entity.id))
            }
        }

        // Expiry runs the same cleanup as a manual toggle-off, then clears the active flag. It
        // sets a cooldown under the id path plus "_toggle", using the value getCooldownDuration
        // returns.
        if (remaining <= 0) {
            player.sendSystemMessage(Component.literal("§c[Shift] Time expired — returning to reality"))
            onToggleOff(player, level)
            setActive(player, false)
            setCooldown(player, id.path + "_toggle", getCooldownDuration(player, level))
        }
    }

    /**
     * Charge and pull flags are cleared first, so a removal mid-charge cannot finish the charge
     * later.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        // Clear loading flag in case power was removed mid-charge
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.remove(LOADING_KEY)
        data.powerData.remove(LOAD_START_KEY)
        data.powerData.remove(PULL_MODE_KEY)
        CompoundVData.setCompoundVData(player, data)
        if (isActive(player)) {
            val ld = CompoundVData.getCompoundVData(player)
            // The stored powerLevel is passed, but onToggleOff does not read its level argument.
            onToggleOff(player, ld.powerLevel)
            setActive(player, false)
        }
    }

    companion object {
        /**
         * Membership here decides who counts as shifted in every visibility check, for casters and
         * pulled players alike.
         */
        val shiftedPlayers: MutableSet<UUID> = Collections.synchronizedSet(mutableSetOf())

        // Tracks players pulled into the ghost dimension by a crouching caster.
        // Key = caster UUID, Value = set holding the pulled players
        val pulledByCaster: MutableMap<UUID, MutableSet<UUID>> = ConcurrentHashMap()

        fun isShifted(uuid: UUID) = shiftedPlayers.contains(uuid)

        /**
         * Levels outside 1 to 5 fall back to 15 seconds. For example, level 4 gives 120 × 20 =
         * 2400 ticks.
         */
        fun maxDurationTicks(level: Int): Long {
            val seconds = when (level) {
                1 -> 15; 2 -> 30; 3 -> 60; 4 -> 120; 5 -> 180; else -> 15
            }
            return seconds * 20L
        }

        /**
         * These keys are removed from powerData when the charge ends, on toggle-off or on power
         * removal.
         */
        private const val START_TICK_KEY = "_ds_start_tick"
        private const val LOADING_KEY = "_ds_loading"
        private const val LOAD_START_KEY = "_ds_load_start"
        // Stored as a persistent powerData flag; read in onToggleOn
        private const val PULL_MODE_KEY = "_ds_pull_mode"
    }
}
