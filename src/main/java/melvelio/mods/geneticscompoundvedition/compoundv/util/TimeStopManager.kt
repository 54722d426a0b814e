/*
 * Keeps time-stop freeze state for the server and the client in one object. On the server,
 * freezeEntity records each player-to-entity hold in two mirror maps: playerTimestops and
 * entityFreezers. The first hold on an entity stores a FrozenEntityData snapshot and tells nearby
 * clients. An entity is restored only when its last freezer lets go: velocity, flight, fall
 * distance and held damage come back, and every player is told. frameAdvanceEntity removes a
 * snapshot for one tick, and tickFrameAdvance, called per level, captures a new one. The client
 * sets are filled from sync packets and read together with the server maps by isFrozen,
 * getFrozenData and isPositionInTimestop.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.util

import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncFrozenEntitiesPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTimestopStatusPacket
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import net.minecraftforge.server.ServerLifecycleHooks
import org.slf4j.Logger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton manager for time-stop freeze state
 */
object TimeStopManager {

    /**
     * Overwrites any entry already held for the same uuid.
     */
    fun addClientFrozenEntity(uuid: UUID, data: FrozenEntityData) {
        clientFrozenEntities[uuid] = data
    }

    fun removeClientFrozenEntity(uuid: UUID) {
        clientFrozenEntities.remove(uuid)
    }

    /**
     * Clears before copying, so entries missing from dataMap are dropped.
     */
    fun replaceClientFrozenEntities(dataMap: Map<UUID, FrozenEntityData>) {
        clientFrozenEntities.clear()
        clientFrozenEntities.putAll(dataMap)
    }
    private val LOGGER: Logger = LogUtils.getLogger()
    /**
     * Server snapshot per frozen entity. Being a key here is what isFrozen and accumulateDamage
     * test. A frame-advancing entity is absent for that tick while its holds remain.
     */
    private val frozenEntities = ConcurrentHashMap<UUID, FrozenEntityData>()
    /**
     * Player to entities he freezes. A key exists only while its set is non-empty, because
     * removeFromPlayerTimestop drops empty sets and clearPlayerFreeze drops the key. Its size is
     * therefore the active timestop count.
     */
    private val playerTimestops = ConcurrentHashMap<UUID, MutableSet<UUID>>()
    /**
     * Reverse index of playerTimestops: entity to the players holding it. The entity is restored
     * when this set empties.
     */
    private val entityFreezers = ConcurrentHashMap<UUID, MutableSet<UUID>>()
    /**
     * Client-side mirrors, filled by the add, remove and clear methods around them.
     */
    private val clientFrozenEntities = ConcurrentHashMap<UUID, FrozenEntityData>()
    private val clientActiveTimestops = ConcurrentHashMap.newKeySet<UUID>()
    private val clientTemporalHiddenEntities = ConcurrentHashMap.newKeySet<UUID>()

    fun clearClientFrozenEntities() {
        clientFrozenEntities.clear()
    }

    fun addClientActiveTimestop(playerUuid: UUID) {
        clientActiveTimestops.add(playerUuid)
    }

    fun removeClientActiveTimestop(playerUuid: UUID) {
        clientActiveTimestops.remove(playerUuid)
    }

    fun addClientTemporalHidden(uuid: UUID) {
        clientTemporalHiddenEntities.add(uuid)
    }

    fun removeClientTemporalHidden(uuid: UUID) {
        clientTemporalHiddenEntities.remove(uuid)
    }

    fun clearClientTemporalHidden() {
        clientTemporalHiddenEntities.clear()
    }

    fun isEntityTemporallyHidden(uuid: UUID): Boolean {
        return clientTemporalHiddenEntities.contains(uuid)
    }
    /**
     * Per player, entities that freezeEntity refuses for him. It is filled by
     * permanentlyUnfreezeEntity and dropped by clearPlayerFreeze.
     */
    private val excludedEntities = ConcurrentHashMap<UUID, MutableSet<UUID>>()

    /**
     * Entities released for one tick, keyed by entity uuid, with the requesting player, refreeze
     * time, old snapshot and dimension key.
     */
    private val frameAdvanceEntities = ConcurrentHashMap<UUID, FrameAdvanceData>()

    /**
     * Freeze an entity - can be called by multiple players for the same entity
     * @param allowSlowProjectiles If false, arrows moving slower than 0.2 blocks per tick are not frozen
     */
    fun freezeEntity(player: ServerPlayer, entity: Entity, allowSlowProjectiles: Boolean = false) {
        val entityUuid = entity.uuid
        val playerUuid = player.uuid

        // This check runs before any map changes, so an excluded entity leaves no trace for this
        // player.
        if (excludedEntities[playerUuid]?.contains(entityUuid) == true) {
            return
        }

        // The hold is recorded even when another player already froze the entity, so it stays
        // frozen until each holder lets go.
        entityFreezers.computeIfAbsent(entityUuid) { mutableSetOf() }.add(playerUuid)

        // Activation is sent only when the player goes from no entities (absent or empty set) to
        // one. For example, his first frozen entity sends it and his second does not.
        val wasInactive = playerTimestops[playerUuid]?.isEmpty() ?: true
        playerTimestops.computeIfAbsent(playerUuid) { mutableSetOf() }.add(entityUuid)

        if (wasInactive) {
            sendTimestopActivationToNearbyPlayers(player)
        }

        // Only the first holder captures a snapshot. Later holders just join the freezer set, so
        // the saved velocity stays the one from before any freeze.
        if (!frozenEntities.containsKey(entityUuid)) {
            if (!allowSlowProjectiles && entity is AbstractArrow) {
                val velocity = entity.deltaMovement
                // Example: velocity (0.1, 0.1, 0) gives sqrt(0.02) ≈ 0.141, which is under 0.2, so
                // the arrow is skipped. Both holds are undone, and if it was the player's only
                // entity, a deactivation follows the activation just sent.
                val speed = Math.sqrt(velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z)
                if (speed < 0.2) {
                    entityFreezers[entityUuid]?.remove(playerUuid)
                    removeFromPlayerTimestop(playerUuid, entityUuid, player)
                    return
                }
            }

            val frozenData = FrozenEntityData.capture(entity)
            frozenEntities[entityUuid] = frozenData

            // A player frozen off the ground without flight is given mayfly. The earlier value
            // stays in savedMayFly, which actuallyUnfreeze puts back.
            if (entity is ServerPlayer && !frozenData.savedOnGround && !frozenData.savedMayFly) {
                entity.abilities.mayfly = true
                entity.onUpdateAbilities()
            }

            // Uses the freezer's level to pick recipients; the entity's own position sets the
            // range.
            val level = player.serverLevel()
            sendFreezePacketToNearbyPlayers(level, entity)
        }
    }

    /** Unfreeze an entity from a specific player's timestop */
    fun unfreezeEntity(player: ServerPlayer, entityUuid: UUID) {
        val playerUuid = player.uuid

        // An entity held by no one is ignored. Otherwise this player's hold goes, which may also
        // end his timestop.
        val freezers = entityFreezers[entityUuid] ?: return
        freezers.remove(playerUuid)

        removeFromPlayerTimestop(playerUuid, entityUuid, player)

        // Restoring waits for the last holder. With holders A and B, A letting go leaves {B}, so
        // the entity stays frozen.
        if (freezers.isEmpty()) {
            // The entity's own level, which is not the player's when he has changed dimension.
            val level = player.server.allLevels.firstOrNull { it.getEntity(entityUuid) != null } ?: player.serverLevel()
            actuallyUnfreeze(level, entityUuid)
            // actuallyUnfreeze has already removed the snapshot, even when the entity was not
            // found in the chosen level.
            entityFreezers.remove(entityUuid)
        }
    }

    /** Force unfreeze an entity from ALL timestops immediately */
    fun unfreezeFromAllTimestops(entityUuid: UUID) {
        LOGGER.debug("[TIMESTOP_MANAGER] Unfreezing entity {} from ALL timestops", entityUuid)

        val freezers = entityFreezers[entityUuid] ?: return
        // A copy is taken before iterating. It restores no velocity, replays no damage and sends
        // no freeze packets; a freezer left with nothing frozen is told its timestop ended.
        val freezersCopy = freezers.toSet()
        LOGGER.debug("[TIMESTOP_MANAGER] Entity is frozen by {} players", freezersCopy.size)

        for (playerUuid in freezersCopy) {
            // The player is looked up on the current server. When he is offline this gives null,
            // so his timestop entry is still dropped but no deactivation is sent.
            removeFromPlayerTimestop(playerUuid, entityUuid, ServerLifecycleHooks.getCurrentServer()?.playerList?.getPlayer(playerUuid))
            LOGGER.debug("[TIMESTOP_MANAGER] Removed entity from player {}'s timestop", playerUuid)
        }

        // Any pending frame advance for the entity stays queued, but tickFrameAdvance skips it
        // because no freezer set remains.
        entityFreezers.remove(entityUuid)

        val frozenData = frozenEntities.remove(entityUuid)
        if (frozenData != null) {
            LOGGER.debug("[TIMESTOP_MANAGER] ✓ Entity unfrozen from all timestops")
        }
    }

    /** Permanently unfreeze an entity for a specific player - adds to exclusion list */
    fun permanentlyUnfreezeEntity(player: ServerPlayer, entityUuid: UUID) {
        LOGGER.info("[PERMANENT-UNFREEZE] ========== PERMANENT UNFREEZE REQUESTED ==========")
        LOGGER.info("[PERMANENT-UNFREEZE] Player: ${player.name.string} (${player.uuid})")
        LOGGER.info("[PERMANENT-UNFREEZE] Entity UUID: $entityUuid")

        val playerUuid = player.uuid

        val level = player.serverLevel()
        val entity = level.getEntity(entityUuid)
        if (entity != null) {
            LOGGER.info("[PERMANENT-UNFREEZE] Entity: ${entity.type.descriptionId}")
        } else {
            LOGGER.error("[PERMANENT-UNFREEZE] ✗ Entity not found in level!")
        }

        // The exclusion is recorded even when the entity is not found in the player's level, and
        // before the hold is released.
        excludedEntities.computeIfAbsent(playerUuid) { ConcurrentHashMap.newKeySet() }.add(entityUuid)
        LOGGER.info("[PERMANENT-UNFREEZE] Added to exclusion list for player $playerUuid")

        val currentExclusions = excludedEntities[playerUuid]
        LOGGER.info("[PERMANENT-UNFREEZE] Exclusion list now contains: ${currentExclusions?.size} entities")

        // Only this player's hold is released. If others still freeze the entity it stays frozen,
        // and this player cannot refreeze it until clearPlayerFreeze.
        unfreezeEntity(player, entityUuid)

        LOGGER.info("[PERMANENT-UNFREEZE] ✓ Entity permanently excluded from timestop")
        LOGGER.info("[PERMANENT-UNFREEZE] ========================================")
    }

    /** Frame advance an entity - let it move exactly 1 more tick, then refreeze it */
    fun frameAdvanceEntity(player: ServerPlayer, entityUuid: UUID) {
        LOGGER.info("[FRAME-ADVANCE] ========== FRAME ADVANCE REQUESTED ==========")
        LOGGER.info("[FRAME-ADVANCE] Player: ${player.name.string} (${player.uuid})")
        LOGGER.info("[FRAME-ADVANCE] Entity UUID: $entityUuid")

        // One pending advance per entity, whichever player asked for it.
        if (frameAdvanceEntities.containsKey(entityUuid)) {
            LOGGER.info("[FRAME-ADVANCE] ⚠ Entity is already frame advancing, ignoring duplicate request")
            return
        }

        val level = player.serverLevel()
        val entity = level.getEntity(entityUuid)

        if (entity == null) {
            LOGGER.error("[FRAME-ADVANCE] ✗ Entity not found in level!")
            return
        }

        LOGGER.info("[FRAME-ADVANCE] Entity found: ${entity.type.descriptionId}")

        // An entity needs a current snapshot to advance. One already mid-advance has none, but the
        // earlier check catches it first.
        val frozenData = frozenEntities[entityUuid]
        if (frozenData == null) {
            LOGGER.error("[FRAME-ADVANCE] ✗ Entity NOT in frozenEntities map! Cannot frame advance.")
            return
        }

        LOGGER.info("[FRAME-ADVANCE] ✓ Entity is frozen, proceeding with frame advance")

        val currentTime = level.gameTime
        // Example: requested at game time 1000, the entity is refrozen by the first
        // tickFrameAdvance of this level that sees 1001 or later.
        val refreezeTime = currentTime + 1

        // The dimension key lets tickFrameAdvance of another level leave this entry alone.
        val levelKey = level.dimension().location().toString()
        frameAdvanceEntities[entityUuid] = FrameAdvanceData(player.uuid, refreezeTime, frozenData, levelKey)

        LOGGER.info("[FRAME-ADVANCE] Scheduled refreeze at game time $refreezeTime (current: $currentTime)")
        LOGGER.info("[FRAME-ADVANCE] Entity dimension: $levelKey")

        // Without the snapshot, isFrozen no longer reports the entity through the server map. Its
        // holds in entityFreezers and playerTimestops stay as they were.
        frozenEntities.remove(entityUuid)
        LOGGER.info("[FRAME-ADVANCE] Removed entity from frozenEntities (will tick for 1 frame)")

        // The saved velocity is put back so the released tick moves the entity as it was moving
        // before the freeze.
        entity.deltaMovement = Vec3(frozenData.savedVelocityX, frozenData.savedVelocityY, frozenData.savedVelocityZ)
        LOGGER.info("[FRAME-ADVANCE] Restored velocity: ${entity.deltaMovement}")

        LOGGER.info("[FRAME-ADVANCE] ========================================")
    }

    /** Refreezes frame-advanced entities in this level whose refreeze time has been reached */
    fun tickFrameAdvance(level: ServerLevel) {
        if (frameAdvanceEntities.isEmpty()) return

        val currentTime = level.gameTime
        val currentLevelKey = level.dimension().location().toString()
        val toRefreeze = mutableListOf<UUID>()

        // Due entries are collected first and removed in the second loop.
        for ((entityUuid, frameData) in frameAdvanceEntities) {
            if (currentTime >= frameData.refreezeAt && frameData.levelKey == currentLevelKey) {
                toRefreeze.add(entityUuid)
            }
        }

        for (entityUuid in toRefreeze) {
            // Skips an entry if it was removed after being collected, or if no player freezes it any more.
            val frameData = frameAdvanceEntities.remove(entityUuid) ?: continue
            // The queue entry is already removed here, so an entity whose holders all let go is
            // dropped from the queue without a new snapshot.
            if (entityFreezers[entityUuid].isNullOrEmpty()) continue

            val entity = level.getEntity(entityUuid)
            // The removed entry is not retried, so this entity gets no new snapshot.
            if (entity == null) {
                LOGGER.error("[FRAME-ADVANCE] ✗ Entity $entityUuid not found in level $currentLevelKey!")
                LOGGER.error("[FRAME-ADVANCE] This should NOT happen - entity was in this dimension")
                continue
            }

            // A fresh capture makes the position and velocity reached after the tick the new saved
            // state. Flight as it was before the freeze granted it, and the damage held so far,
            // come from the old snapshot in frameData.
            val newFrozenData = FrozenEntityData.capture(entity).copy(
                savedMayFly = frameData.savedData.savedMayFly,
                accumulatedDamage = frameData.savedData.accumulatedDamage
            )
            // No packet is sent on either side of an advance, so clients keep the snapshot from
            // the original freeze.
            frozenEntities[entityUuid] = newFrozenData

            LOGGER.info("[FRAME-ADVANCE] ✓ Refroze entity ${entity.type.descriptionId} after frame advance")
            LOGGER.info("[FRAME-ADVANCE] New position: (${entity.x}, ${entity.y}, ${entity.z})")
        }
    }

    /**
     * Restores a released entity from its snapshot. Removing the snapshot first makes a second
     * call do nothing. If the entity is not in this level, the snapshot is discarded and nothing
     * is restored.
     */
    private fun actuallyUnfreeze(level: ServerLevel, entityUuid: UUID) {
        val frozenData = frozenEntities.remove(entityUuid) ?: return
        val entity = level.getEntity(entityUuid) ?: return

        LOGGER.debug("[TIMESTOP] ========== UNFREEZING ==========")
        LOGGER.debug("[TIMESTOP] Entity: ${entity.type.descriptionId}")
        LOGGER.debug("[TIMESTOP] Saved velocity: (${frozenData.savedVelocityX}, ${frozenData.savedVelocityY}, ${frozenData.savedVelocityZ})")

        // Puts back the flight value from before the freeze, undoing any mayfly granted in
        // freezeEntity.
        if (entity is ServerPlayer) {
            entity.abilities.mayfly = frozenData.savedMayFly
            entity.onUpdateAbilities()
        }

        entity.deltaMovement = Vec3(frozenData.savedVelocityX, frozenData.savedVelocityY, frozenData.savedVelocityZ)

        // Only a moving snapshot triggers this, and it also moves the entity back to its saved
        // position. Example: saved velocity (0.5, 0, 0) at y 64 places it at y 64.1, off the
        // ground, moving 0.5 per tick.
        if (frozenData.savedVelocityY != 0.0 || frozenData.savedVelocityX != 0.0 || frozenData.savedVelocityZ != 0.0) {
            LOGGER.debug("[TIMESTOP] Lifting entity 0.1 blocks to prevent ground friction")
            entity.setPos(frozenData.savedX, frozenData.savedY + 0.1, frozenData.savedZ)
            entity.setOnGround(false)
        }

        LOGGER.debug("[TIMESTOP] Velocity AFTER restore: ${entity.deltaMovement}")
        LOGGER.debug("[TIMESTOP] onGround: ${entity.onGround()}")
        LOGGER.debug("[TIMESTOP] =====================================")

        if (entity is LivingEntity && frozenData.accumulatedDamage.isNotEmpty()) {
            for (dmg in frozenData.accumulatedDamage) {
                // The damage cooldown is reset before each held hit, so every hit lands. For
                // example, three hits of 4 land as three separate hits rather than being absorbed.
                entity.invulnerableTime = 0
                entity.hurt(dmg.source, dmg.amount)
            }

            val totalDmg = frozenData.getTotalDamage()
            if (totalDmg > 0) {
                spawnDamageParticles(level, entity, totalDmg)
            }
        }

        // Fall distance from before the freeze is kept, so a fall interrupted by the freeze
        // continues counting.
        entity.fallDistance = frozenData.savedFallDistance

        // The REMOVE packet carries the snapshot that was just restored.
        sendUnfreezePacketToAllPlayers(level, entity, frozenData)
    }

    private fun spawnDamageParticles(level: ServerLevel, entity: LivingEntity, totalDamage: Float) {
        // Twice the damage, truncated, then clamped to 5–50. Examples: 2.7 gives 5, 12 gives 24,
        // and 40 gives 80, clamped to 50.
        val particleCount = (totalDamage * 2).toInt().coerceIn(5, 50)

        // Centered at the entity's mid-height, spread 0.3 on each axis, speed 0.2.
        level.sendParticles(
            ParticleTypes.DAMAGE_INDICATOR,
            entity.x,
            entity.y + entity.bbHeight / 2,
            entity.z,
            particleCount,
            0.3, 0.3, 0.3,
            0.2
        )
    }

    /**
     * A null uuid is never frozen. Server and client maps are both consulted, so the same call
     * serves either side.
     */
    fun isFrozen(uuid: UUID?): Boolean {
        if (uuid == null) return false
        return frozenEntities.containsKey(uuid) || clientFrozenEntities.containsKey(uuid)
    }

    /**
     * When both maps hold an entry, the server snapshot wins.
     */
    fun getFrozenData(uuid: UUID?): FrozenEntityData? {
        if (uuid == null) return null

        val serverFrozen = frozenEntities[uuid]
        if (serverFrozen != null) {
            return serverFrozen
        }

        val clientFrozen = clientFrozenEntities[uuid]
        if (clientFrozen != null) {
            return clientFrozen
        }

        return null
    }

    fun getPlayerFrozenEntities(playerUuid: UUID): Set<UUID> {
        // Returns the stored set itself, so later freezes and unfreezes show through it.
        return playerTimestops[playerUuid] ?: emptySet()
    }

    fun getAllFrozenEntityUUIDs(): Set<UUID> {
        // Copied, so later changes to frozenEntities don't affect the result.
        return frozenEntities.keys.toSet()
    }

    fun accumulateDamage(entityUuid: UUID, source: DamageSource, amount: Float) {
        // Damage is kept only while a snapshot exists. During a frame-advance tick there is none,
        // and the damage is not stored.
        val frozenData = frozenEntities[entityUuid] ?: return
        frozenData.addDamage(source, amount)
    }

    /**
     * Ends a player's timestop without restoring entities. Exclusions are cleared first, even when
     * the player holds nothing.
     */
    fun clearPlayerFreeze(playerUuid: UUID) {
        LOGGER.info("[CLEAR-FREEZE] Clearing timestop for player $playerUuid")

        val exclusions = excludedEntities.remove(playerUuid)
        val exclusionCount = exclusions?.size ?: 0
        if (exclusionCount > 0) {
            LOGGER.info("[CLEAR-FREEZE] ✓ Cleared exclusion list: $exclusionCount entities no longer immune")
        }

        val frozenUuids = playerTimestops.remove(playerUuid)
        if (frozenUuids.isNullOrEmpty()) {
            LOGGER.info("[CLEAR-FREEZE] Player had no frozen entities (already unfroze everything)")
            return
        }

        LOGGER.info("[CLEAR-FREEZE] Player had ${frozenUuids.size} frozen entities")

        // Entities whose last holder was this player lose their snapshot directly. No velocity,
        // flight or held damage is restored, and no packets are sent.
        for (entityUuid in frozenUuids) {
            val freezers = entityFreezers[entityUuid]
            freezers?.remove(playerUuid)

            if (freezers != null && freezers.isEmpty()) {
                frozenEntities.remove(entityUuid)
                entityFreezers.remove(entityUuid)
                LOGGER.info("[CLEAR-FREEZE] Unfroze entity $entityUuid")
            }
        }

        // Pending advances started by this player are cancelled, so tickFrameAdvance never
        // refreezes them.
        val frameAdvancedToRemove = frameAdvanceEntities.entries
            .filter { it.value.playerUuid == playerUuid }
            .map { it.key }

        for (entityUuid in frameAdvancedToRemove) {
            frameAdvanceEntities.remove(entityUuid)
            LOGGER.info("[CLEAR-FREEZE] Removed frame-advanced entity $entityUuid from refreezing queue")
        }

        if (frameAdvancedToRemove.isNotEmpty()) {
            LOGGER.info("[CLEAR-FREEZE] Cancelled ${frameAdvancedToRemove.size} frame advance operations")
        }
    }

    /**
     * The player argument is null, so no deactivation is sent for timestops this entity was the
     * last member of.
     */
    fun cleanupDeadEntity(entityUuid: UUID) {
        frozenEntities.remove(entityUuid)
        val freezers = entityFreezers.remove(entityUuid) ?: return

        for (playerUuid in freezers) {
            removeFromPlayerTimestop(playerUuid, entityUuid, null)
        }
    }

    /**
     * Drops an entity from a player's timestop. When it was the player's last entity, the entry
     * is dropped too and, if [player] is given, nearby clients are told the timestop ended.
     */
    private fun removeFromPlayerTimestop(playerUuid: UUID, entityUuid: UUID, player: ServerPlayer?) {
        val frozen = playerTimestops[playerUuid] ?: return
        frozen.remove(entityUuid)
        if (frozen.isEmpty()) {
            playerTimestops.remove(playerUuid)
            player?.let { sendTimestopDeactivationToNearbyPlayers(it) }
        }
    }

    /**
     * Counts server snapshots only; frame-advancing entities are not included.
     */
    fun getFrozenEntityCount(): Int {
        return frozenEntities.size
    }

    /**
     * Counts players holding at least one entity, because empty sets never stay as keys.
     */
    fun getActiveTimestopCount(): Int {
        return playerTimestops.size
    }

    /**
     * On the server, only timestop holders found as entities in this level count. On the client,
     * the synced active set is checked against the level's players. Within 30 blocks: a holder at
     * (0,64,0) with a point at (20,64,20) gives 800 ≤ 900, so true; at (22,64,22) it gives 968 >
     * 900, so false.
     */
    fun isPositionInTimestop(level: Level, x: Double, y: Double, z: Double): Boolean {
        if (level is ServerLevel) {
            for (playerUuid in playerTimestops.keys) {
                val player = level.getEntity(playerUuid)
                if (player != null) {
                    val dx = player.x - x
                    val dy = player.y - y
                    val dz = player.z - z
                    val distanceSq = dx * dx + dy * dy + dz * dz

                    val radius = 30.0
                    val radiusSq = radius * radius
                    if (distanceSq <= radiusSq) {
                        return true
                    }
                }
            }
        } else {
            for (player in level.players()) {
                if (clientActiveTimestops.contains(player.uuid)) {
                    val dx = player.x - x
                    val dy = player.y - y
                    val dz = player.z - z
                    val distanceSq = dx * dx + dy * dy + dz * dz

                    val radius = 30.0
                    val radiusSq = radius * radius
                    if (distanceSq <= radiusSq) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun sendFreezePacketToNearbyPlayers(level: ServerLevel, entity: Entity) {
        // Reads back the snapshot that freezeEntity stored just before this call.
        val frozenData = frozenEntities[entity.uuid]

        if (frozenData == null) {
            LOGGER.error("[TIMESTOP] Cannot send freeze packet - no frozen data for entity ${entity.uuid}")
            return
        }

        val packet = SyncFrozenEntitiesPacket(
            SyncFrozenEntitiesPacket.SyncAction.ADD,
            mapOf(entity.uuid to frozenData)
        )

        // Recipients are the freezer level's players within 64 blocks of the entity, since 4096 is
        // 64 squared.
        val nearbyPlayers = level.players()
            .filter { player ->
                val dx = player.x - entity.x
                val dy = player.y - entity.y
                val dz = player.z - entity.z
                (dx*dx + dy*dy + dz*dz) <= 4096
            }

        for (player in nearbyPlayers) {
            packet.messagePlayer(player)
        }
    }

    private fun sendUnfreezePacketToAllPlayers(level: ServerLevel, entity: Entity, frozenData: FrozenEntityData) {
        val packet = SyncFrozenEntitiesPacket(
            SyncFrozenEntitiesPacket.SyncAction.REMOVE,
            mapOf(entity.uuid to frozenData)
        )

        // Every player gets it, not only those near the entity now: one who was told of the freeze
        // may have moved away or changed dimension since, and his client would keep the entity
        // frozen. A client without the entity cached drops it.
        val players = level.server.playerList.players

        for (player in players) {
            packet.messagePlayer(player)
        }

        LOGGER.debug("[TIMESTOP] Sent unfreeze packet for entity {} to {} players (velocity: {}, {}, {})",
            entity.uuid,
            players.size,
            frozenData.savedVelocityX,
            frozenData.savedVelocityY,
            frozenData.savedVelocityZ
        )
    }

    private fun sendTimestopActivationToNearbyPlayers(player: ServerPlayer) {
        val playerUuid = player.uuid
        val packet = SyncTimestopStatusPacket(playerUuid, true)

        val level = player.serverLevel()
        // The freezer himself passes the filter at distance 0, so his own client is told as well.
        val nearbyPlayers = level.players()
            .filter { otherPlayer ->
                val dx = otherPlayer.x - player.x
                val dy = otherPlayer.y - player.y
                val dz = otherPlayer.z - player.z
                (dx*dx + dy*dy + dz*dz) <= 4096
            }

        for (otherPlayer in nearbyPlayers) {
            packet.messagePlayer(otherPlayer)
        }

        LOGGER.debug("[TIMESTOP] Sent timestop ACTIVATION for player {} to {} players",
            player.uuid,
            nearbyPlayers.size
        )
    }

    /**
     * Uses the same 64-block range as activation, and is also called by removeFromPlayerTimestop
     * when a player's last entity goes.
     */
    fun sendTimestopDeactivationToNearbyPlayers(player: ServerPlayer) {
        val playerUuid = player.uuid
        val packet = SyncTimestopStatusPacket(playerUuid, false)

        val level = player.serverLevel()
        val nearbyPlayers = level.players()
            .filter { otherPlayer ->
                val dx = otherPlayer.x - player.x
                val dy = otherPlayer.y - player.y
                val dz = otherPlayer.z - player.z
                (dx*dx + dy*dy + dz*dz) <= 4096
            }

        for (otherPlayer in nearbyPlayers) {
            packet.messagePlayer(otherPlayer)
        }

        LOGGER.debug("[TIMESTOP] Sent timestop DEACTIVATION for player {} to {} players",
            player.uuid,
            nearbyPlayers.size
        )
    }
}
