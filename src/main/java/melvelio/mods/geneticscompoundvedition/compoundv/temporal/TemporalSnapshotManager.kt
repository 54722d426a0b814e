/*
 * Copies a spherical area of a player's level into a temporal snapshot, rebuilds it in another
 * level inside a shell of wall blocks, and later carries block, container and item changes back to
 * the origin level. createSnapshot runs its checks, tags every item in the area with the snapshot
 * id and a per-item TemporalItemId, then captures blocks, entities, containers and dropped items.
 * The capture methods diff the temporal level against the stored snapshot, and the apply methods
 * write results into the origin level. Moved-item ids recorded along the way decide which tracked
 * items may return. cleanupSnapshot must come last, since it drops all per-snapshot state.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import com.mojang.logging.LogUtils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Manages the lifecycle of all temporal snapshots.
 */
object TemporalSnapshotManager {

    private val LOGGER = LogUtils.getLogger()
    /**
     * Every lookup by snapshot id goes through this map; once cleanupSnapshot removes an entry,
     * captureModifications, captureDroppedItems, captureContainerModifications and
     * applyModificationsToOrigin return empty results or do nothing for that id.
     */
    private val activeSnapshots = ConcurrentHashMap<UUID, TemporalSnapshot>()
    /**
     * Per-snapshot set of TemporalItemId values added by recordMovedItem, from container diffs or
     * a player's inventory; applyDroppedItemsToOrigin consults it to decide whether a tracked
     * stack may reappear in the origin level, and removeMovedTrackedItemsFromOrigin deletes origin
     * copies carrying these ids.
     */
    private val movedItemIds = ConcurrentHashMap<UUID, MutableSet<UUID>>()
    /**
     * Dimension-qualified container positions recorded per snapshot, so
     * removeMovedTrackedItemsFromOrigin can also reach containers outside the snapshot radius or
     * in another level.
     */
    private val touchedContainers = ConcurrentHashMap<UUID, MutableSet<ContainerRef>>()

    /**
     * Map of player UUID -> snapshot ID they created
     * Ensures one snapshot per player at a time
     */
    private val playerSnapshots = ConcurrentHashMap<UUID, UUID>()

    /**
     * Creates a new temporal snapshot from the given position and radius.
     */
    fun createSnapshot(
        player: ServerPlayer,
        centerPos: BlockPos,
        radius: Int
    ): UUID? {

        // Check if player already has an active snapshot
        if (playerSnapshots.containsKey(player.uuid)) {
            // All three checks run before any world access, so a rejected call leaves the origin
            // level untouched and returns null; this first case only logs and sends the player no
            // message.
            LOGGER.warn("[TEMPORAL] Player {} already has an active snapshot!", player.name.string)
            return null
        }

        val level = player.serverLevel()

        // Rejected when any active snapshot in the same dimension has its center 75 blocks or
        // closer; snapshots in other dimensions never block creation.
        if (!canCreateSnapshotNear(level, centerPos)) {
            LOGGER.warn("[TEMPORAL] Snapshot too close to another active snapshot (min 75 blocks)")
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("Too close to another time bubble. Move further away."))
            return null
        }

        // Check volume limit BEFORE creating snapshot (save memory/performance)
        val estimatedBlocks = (4.0 / 3.0 * Math.PI * radius * radius * radius).toInt()
        // The sphere estimate is truncated to Int: radius 28 gives about 91,953 and passes, radius
        // 29 gives about 102,160 and is rejected, so 28 is the largest accepted radius. Air is not
        // subtracted, so this bounds scanning work rather than the number of stored entries.
        val maxVolume = 100_000 // max blocks
        if (estimatedBlocks > maxVolume) {
            LOGGER.warn("[TEMPORAL] Snapshot too large: {} blocks (max 100k)", estimatedBlocks)
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§cSnapshot too large! Reduce radius or level up."))
            return null
        }

        // A fresh random id per call; it becomes the key in activeSnapshots and is written into
        // every item tag below.
        val snapshotId = UUID.randomUUID()

        LOGGER.info("[TEMPORAL] Creating snapshot {} for player {} (center: {}, radius: {})",
            snapshotId, player.name.string, centerPos, radius)

        // Must run before every capture below: it writes the tracking tags into live origin
        // stacks, so the block entity NBT, container slots and item entity NBT captured afterwards
        // already carry TemporalSnapshotId and TemporalItemId. The later container diff depends on
        // those ids being present in chestContents.
        markAllItemsInZone(snapshotId, level, centerPos, radius)

        // Capture block states — filter air for performance
        val blockStates = captureBlockStates(level, centerPos, radius)
        LOGGER.info("[TEMPORAL] Captured {} block states", blockStates.size)

        // Capture entities
        val entitySnapshots = captureEntities(level, Vec3.atCenterOf(centerPos), radius.toDouble())
        LOGGER.info("[TEMPORAL] Captured {} entities", entitySnapshots.size)

        // Capture container contents
        val containerContents = captureContainerContents(level, centerPos, radius, snapshotId)
        LOGGER.info("[TEMPORAL] Captured {} container contents", containerContents.size)

        // Capture dropped items for spawning in bubble (tagged with this snapshot's tracking data)
        val droppedItems = captureDroppedItemsForSnapshot(level, Vec3.atCenterOf(centerPos), radius.toDouble(), snapshotId)
        LOGGER.info("[TEMPORAL] Captured {} dropped items for bubble spawning", droppedItems.size)

        // Stored on the snapshot so canCreateSnapshotNear compares only snapshots from the same
        // dimension.
        val dimensionKey = level.dimension()

        // The captured collections are turned into mutable ones because createTemporalBubble adds
        // to the snapshot's barrier set and cleanupSnapshot clears all of them in place.
        val snapshot = TemporalSnapshot(
            snapshotId = snapshotId,
            originDimension = dimensionKey,
            centerPos = centerPos,
            radius = radius,
            createdTick = level.gameTime,
            createdTimestamp = System.currentTimeMillis(),
            blockStates = blockStates.toMutableMap(),
            entitySnapshots = entitySnapshots.toMutableList(),
            droppedItems = droppedItems.toMutableList(),
            chestContents = containerContents.toMutableMap()
        )

        // Both maps are written only after every capture has returned, so an exception during
        // capture registers nothing, while the item tags already written by markAllItemsInZone
        // stay in the origin level.
        activeSnapshots[snapshotId] = snapshot
        playerSnapshots[player.uuid] = snapshotId

        LOGGER.info("[TEMPORAL] Snapshot {} created successfully", snapshotId)
        return snapshotId
    }

    /**
     * Capture all block states in the snapshot area.
     * PERFORMANCE: Skips air blocks — only stores non-air blocks (huge memory/write savings)
     */
    private fun captureBlockStates(
        level: ServerLevel,
        center: BlockPos,
        radius: Int
    ): Map<BlockPos, BlockStateEntry> {

        // Air is never stored, so a missing key later means the position was air at capture time;
        // captureModifications treats a non-air block at such a position as newly placed.
        val states = mutableMapOf<BlockPos, BlockStateEntry>()
        // The sphere test compares squared integer offsets: with radius 2 the offset (1,1,1) gives
        // 3 and is kept, (2,1,0) gives 5 and is skipped, so 33 of the 125 scanned positions count
        // as inside.
        val radiusSq = radius * radius

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    // distSqr between two block positions uses their integer coordinates, so this
                    // equals dx² + dy² + dz² with no half-block offset.
                    val distSq = pos.distSqr(center)

                    if (distSq <= radiusSq) {
                        val state = level.getBlockState(pos)

                        // OPTIMIZATION: only save non-air blocks (huge savings)
                        if (state.isAir) continue

                        // Block entity data is saved with its id and position so
                        // applySnapshotToWorld can load it onto the copy; blocks without a block
                        // entity store null.
                        val blockEntity = level.getBlockEntity(pos)
                        val blockEntityNbt = blockEntity?.saveWithFullMetadata()

                        states[pos.immutable()] = BlockStateEntry(state, blockEntityNbt)
                    }
                }
            }
        }

        return states
    }

    /**
     * Captures dropped items within the snapshot radius for spawning in the bubble.
     * The captured stacks are copies tagged with this snapshot's tracking data.
     */
    private fun captureDroppedItemsForSnapshot(
        level: ServerLevel,
        center: Vec3,
        radius: Double,
        snapshotId: UUID
    ): List<ItemData> {

        // A cube of side 2 × radius around the block center pre-filters the entity query; the
        // predicate then trims its corners to the sphere.
        val aabb = AABB.ofSize(center, radius * 2, radius * 2, radius * 2)
        val radiusSq = radius * radius

        return level.getEntitiesOfClass(ItemEntity::class.java, aabb) { item ->
            item.isAlive && item.distanceToSqr(center) <= radiusSq
        }.map { item ->
            val itemNbt = CompoundTag()
            // Saved from the origin entity, whose stack was already tagged by markAllItemsInZone,
            // so the stack stored inside this NBT carries the same ids as the tagged copy built
            // below.
            item.saveWithoutId(itemNbt)

            // A copy, so writing the tags again does not touch the origin entity's stack; because
            // the stack is already marked, ensureTemporalItemId and ensureTemporalOriginalCount
            // keep the existing values and the copy shares the origin item's id and original
            // count.
            val itemStack = item.item.copy()
            val stackNbt = itemStack.getOrCreateTag()
            stackNbt.putUUID("TemporalSnapshotId", snapshotId)
            stackNbt.putBoolean("TemporalTracked", true)
            ensureTemporalItemId(stackNbt)
            ensureTemporalOriginalCount(stackNbt, itemStack.count)

            val pos = item.position()
            // The origin entity's UUID is kept in the ItemData; the respawn paths remove the UUID
            // key from the saved NBT before loading it.
            val uuid = item.uuid

            ItemData(itemStack, pos, itemNbt, uuid)
        }.toMutableList()
    }

    /**
     * Capture all entities in the snapshot radius.
     * Players are left untouched.
     */
    private fun captureEntities(
        level: ServerLevel,
        center: Vec3,
        radius: Double
    ): List<EntitySnapshot> {

        val aabb = AABB.ofSize(center, radius * 2, radius * 2, radius * 2)
        val radiusSq = radius * radius

        // Players, projectiles and item entities are left out here; item entities are captured
        // separately by captureDroppedItemsForSnapshot.
        val entities = level.getEntitiesOfClass(Entity::class.java, aabb) { entity ->
            entity.isAlive &&
                    entity !is ServerPlayer &&
                    entity !is Projectile &&
                    entity !is ItemEntity &&    // exclude dropped items
                    entity.distanceToSqr(center) <= radiusSq
        }

        return entities.map { entity ->
            val nbt = CompoundTag()
            // saveWithoutId leaves out the entity type id, which is why the type is stored
            // separately and used by spawnFrozenEntities to create the copy.
            entity.saveWithoutId(nbt)

            // Every entity captured here is marked to be frozen when spawned.
            EntitySnapshot(
                entityType = entity.type,
                uuid = entity.uuid,
                pos = entity.position(),
                rotation = entity.yRot to entity.xRot,
                nbt = nbt,
                shouldFreeze = true
            )
        }
    }

    /**
     * Block entities matched here are excluded from every container scan in this object, so their
     * slots are never tagged, captured, diffed or cleared by the tracking code. Furnaces and
     * brewing stands match by class, the listed mod machines by their registered block entity
     * type.
     */
    private fun isProcessingMachine(blockEntity: BlockEntity): Boolean {
        if (blockEntity is AbstractFurnaceBlockEntity) return true
        if (blockEntity is BrewingStandBlockEntity) return true

        val type = blockEntity.type
        return type == ModBlockEntityTypes.DNA_DECRYPTOR.get() ||
                type == ModBlockEntityTypes.CELL_ANALYZER.get() ||
                type == ModBlockEntityTypes.PLASMID_INFUSER.get() ||
                type == ModBlockEntityTypes.PLASMID_INJECTOR.get() ||
                type == ModBlockEntityTypes.CLONING_MACHINE.get() ||
                type == ModBlockEntityTypes.BLOOD_PURIFIER.get() ||
                type == ModBlockEntityTypes.DNA_EXTRACTOR.get() ||
                type == ModBlockEntityTypes.INCUBATOR.get() ||
                type == ModBlockEntityTypes.ADVANCED_INCUBATOR.get() ||
                type == ModBlockEntityTypes.SERUM_MACHINE.get()
    }

    /**
     * Capture container contents in snapshot area
     */
    private fun captureContainerContents(
        level: ServerLevel,
        center: BlockPos,
        radius: Int,
        snapshotId: UUID
    ): Map<BlockPos, List<CompoundTag>> {

        // Only containers holding at least one item get an entry; an empty chest is absent, so
        // captureContainerModifications handles it in its new-container scan if items appear in it
        // later.
        val containers = mutableMapOf<BlockPos, List<CompoundTag>>()
        val radiusSq = radius * radius

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    val distSq = pos.distSqr(center)

                    if (distSq <= radiusSq) {
                        val blockEntity = level.getBlockEntity(pos)
                        // Container is the vanilla inventory interface; processing machines that
                        // implement it are still skipped.
                        if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                            val contents = mutableListOf<CompoundTag>()

                            for (i in 0 until blockEntity.containerSize) {
                                val item = blockEntity.getItem(i)
                                if (!item.isEmpty) {
                                    val itemNbt = CompoundTag()
                                    // Each entry is the slot's stack saved into a tag plus the
                                    // slot index as a byte, the layout read back by
                                    // applySnapshotToWorld, applyContainerModificationsToOrigin
                                    // and areContainerContentsEqual. Indices above 127 would wrap
                                    // to negative bytes, which the restore loops ignore.
                                    itemNbt.putByte("Slot", i.toByte())
                                    item.save(itemNbt)
                                    contents.add(itemNbt)
                                }
                            }

                            if (contents.isNotEmpty()) {
                                containers[pos.immutable()] = contents
                                LOGGER.debug("[TEMPORAL] Captured {} items from container at {}", contents.size, pos)
                            }
                        }
                    }
                }
            }
        }

        return containers
    }

    /**
     * Applies a snapshot's state into the target temporal dimension world.
     * Fully transfers: blocks, block entities, containers, dropped items, entities.
     */
    fun applySnapshotToWorld(snapshot: TemporalSnapshot, targetLevel: ServerLevel) {
        // Passes run in a fixed order: blocks first so block entities exist before containers are
        // filled, then dropped items and walls, and entities last so they are spawned into a
        // finished area.
        LOGGER.info("[TEMPORAL] Applying snapshot {} to dimension {}", snapshot.snapshotId, targetLevel.dimension().location())

        // First pass: blocks and block entities
        for ((pos, entry) in snapshot.blockStates) {
            // Every stored position is non-air, so positions that were air keep whatever the
            // target level already has there.
            targetLevel.setBlock(pos, entry.state, 3)

            // Restore block entity NBT (containers are filled in the second pass)
            entry.nbt?.let { nbt ->
                val blockEntity = targetLevel.getBlockEntity(pos)
                // Containers skip the NBT load here and get their items only from chestContents in
                // the next pass, so a container that was empty at capture keeps the fresh block
                // entity created by setBlock.
                if (blockEntity != null && blockEntity !is net.minecraft.world.Container) {
                    blockEntity.load(nbt)
                }
            }
        }

        LOGGER.info("[TEMPORAL] Applied {} block states", snapshot.blockStates.size)

        // Second pass: container contents (after all blocks are placed)
        for ((pos, contents) in snapshot.chestContents) {
            // Runs after all blocks are placed so each recorded position already holds its block
            // entity; positions that are no longer containers are skipped.
            val blockEntity = targetLevel.getBlockEntity(pos)
            if (blockEntity is net.minecraft.world.Container) {
                // Clear container first
                for (i in 0 until blockEntity.containerSize) {
                    // Clearing every slot first means slots missing from the stored list end up
                    // empty.
                    blockEntity.setItem(i, ItemStack.EMPTY)
                }

                // Restore items
                for (itemNbt in contents) {
                    val slot = itemNbt.getByte("Slot").toInt()
                    // Slot indices outside the container's range, including negative ones from the
                    // byte encoding, are dropped.
                    if (slot >= 0 && slot < blockEntity.containerSize) {
                        val item = ItemStack.of(itemNbt)
                        blockEntity.setItem(slot, item)
                    }
                }

                // Marks the block entity as changed so the restored contents are saved with the
                // chunk.
                blockEntity.setChanged()
            }
        }

        LOGGER.info("[TEMPORAL] Applied {} container contents to bubble", snapshot.chestContents.size)

        // Third pass: dropped items (items were on ground when snapshot created)
        for (itemData in snapshot.droppedItems) {
            // The stack is copied so the snapshot's ItemData can be replayed again; the load below
            // also reads the stack stored under the entity NBT.
            val itemEntity = ItemEntity(
                targetLevel,
                itemData.pos.x,
                itemData.pos.y,
                itemData.pos.z,
                itemData.itemStack.copy()
            )

            // Restore NBT (velocity, age, etc.) but with NEW UUID to prevent conflicts
            val nbtCopy = itemData.nbt.copy()
            nbtCopy.remove("UUID") // CRITICAL: Remove old UUID to avoid conflicts
            // With the UUID key gone, load keeps the random UUID the constructor assigned, while
            // age, pickup delay and motion come from the saved data.
            itemEntity.load(nbtCopy)
            // Re-pins the entity to the captured coordinates after load has read a position from
            // the tag.
            itemEntity.moveTo(itemData.pos.x, itemData.pos.y, itemData.pos.z)

            targetLevel.addFreshEntity(itemEntity)
        }

        LOGGER.info("[TEMPORAL] Spawned {} dropped items in bubble", snapshot.droppedItems.size)

        // Fourth pass: temporal bubble (barriers)
        createTemporalBubble(snapshot, targetLevel)

        LOGGER.info("[TEMPORAL] Created temporal bubble with {} barriers", snapshot.bubbleBarriers.size)

        // Fifth pass: entities
        spawnFrozenEntities(snapshot.entitySnapshots, targetLevel)

        LOGGER.info("[TEMPORAL] Spawned {} entities", snapshot.entitySnapshots.size)
    }

    /**
     * Creates the visual/barrier time-wall at the edge of the snapshot sphere.
     */
    private fun createTemporalBubble(snapshot: TemporalSnapshot, targetLevel: ServerLevel) {
        val center = snapshot.centerPos
        // The shell is one block wider than the snapshot: for radius 5 this uses 6 and keeps
        // squared offsets from 25 to 36, so (6,0,0) and (4,4,2) become walls. A position like
        // (5,0,0), squared offset 25, lies on both the snapshot sphere and the shell and becomes
        // wall only if it was air at capture.
        val radius = snapshot.radius + 1

        val radiusSq = radius * radius
        // The wall block is taken from the mod's block registry in its default state.
        val wallBlock = ModBlocks.TIMEWALL.get().defaultBlockState()

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    val distSq = pos.distSqr(center)

                    // Apply only on the outer shell of the sphere
                    if (distSq <= radiusSq && distSq >= (radius-1) * (radius-1)) {
                        // Captured non-air blocks are never overwritten by the wall, and only
                        // placed wall positions go into bubbleBarriers, which captureModifications
                        // and captureContainerModifications skip.
                        if (!snapshot.blockStates.containsKey(pos)) {
                            targetLevel.setBlock(pos, wallBlock, 3)
                            snapshot.bubbleBarriers.add(pos)
                        }
                    }
                }
            }
        }
    }


    /**
     * Spawn all entities from snapshot and freeze them
     */
    private fun spawnFrozenEntities(snapshots: List<EntitySnapshot>, targetLevel: ServerLevel) {
        for (entitySnap in snapshots) {
            // A type that cannot create an instance in the target level returns null and the entry
            // is skipped without logging.
            val entity = entitySnap.entityType.create(targetLevel) ?: continue

            // The saved tag still holds the captured entity's UUID, so unlike the dropped-item
            // pass the copy keeps the origin entity's UUID.
            entity.load(entitySnap.nbt)
            // Position and rotation are applied after load so the captured values win over those
            // inside the tag.
            entity.moveTo(
                entitySnap.pos.x,
                entitySnap.pos.y,
                entitySnap.pos.z,
                entitySnap.rotation.first,
                entitySnap.rotation.second
            )

            // Freezing happens after the entity joins the level; non-living entities such as
            // vehicles or decorations are spawned without it.
            targetLevel.addFreshEntity(entity)

            if (entitySnap.shouldFreeze && entity is LivingEntity) {
                // Disable AI, make invulnerable and stop movement
                if (entity is net.minecraft.world.entity.Mob) {
                    // Only mobs have the no-AI flag; other living entities, such as armor stands,
                    // only get invulnerability and zero motion.
                    entity.isNoAi = true
                }
                entity.isInvulnerable = true
                entity.setDeltaMovement(Vec3.ZERO)

                LOGGER.debug("[TEMPORAL] Froze entity {} at {}", entity.type.description, entitySnap.pos)
            }
        }
    }

    /**
     * Captures all block changes made inside the snapshot area during time travel.
     * This compares the temporal dimension with the original snapshot state.
     */
    fun captureModifications(snapshotId: UUID, dimensionLevel: ServerLevel): Map<BlockPos, BlockStateEntry> {
        // Unknown ids, for example after cleanupSnapshot, give an empty map. The scan covers only
        // the snapshot sphere, not the wall shell one block further out.
        val snapshot = activeSnapshots[snapshotId] ?: return emptyMap()
        val modifications = mutableMapOf<BlockPos, BlockStateEntry>()

        val center = snapshot.centerPos
        val radius = snapshot.radius

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)

                    if (pos.distSqr(center) > radius * radius) continue

                    val currentState = dimensionLevel.getBlockState(pos)
                    // A null entry means the position was air at capture time, or it is a wall
                    // position skipped just below.
                    val originalEntry = snapshot.blockStates[pos]

                    // bubble barriers ignorieren
                    if (pos in snapshot.bubbleBarriers) continue

                    // 1. Block wurde verändert
                    if (originalEntry != null && currentState != originalEntry.state) {
                        // A changed state records the current block together with its block entity
                        // data, if any, so applyModificationsToOrigin can place it with its
                        // contents.
                        val blockEntity = dimensionLevel.getBlockEntity(pos)
                        val blockEntityNbt = blockEntity?.saveWithFullMetadata()

                        modifications[pos] = BlockStateEntry(
                            state = currentState,
                            nbt = blockEntityNbt
                        )
                    }

                    // 2. Neuer Block außerhalb des Originals (echtes Original war Air)
                    else if (originalEntry == null && !currentState.isAir) {
                        // Non-air where the capture stored nothing means a block was placed into
                        // former air inside the sphere.
                        val blockEntity = dimensionLevel.getBlockEntity(pos)
                        val blockEntityNbt = blockEntity?.saveWithFullMetadata()

                        modifications[pos] = BlockStateEntry(
                            state = currentState,
                            nbt = blockEntityNbt
                        )
                    }

                    // 3. Block wurde entfernt (jetzt Air)
                    else if (originalEntry != null && currentState.isAir && !originalEntry.state.isAir) {
                        modifications[pos] = BlockStateEntry(
                            state = currentState,
                            nbt = null
                        )
                    }
                }
            }
        }

        LOGGER.info("[TEMPORAL] Captured {} modifications", modifications.size)
        return modifications
    }

    /**
     * Captures ItemEntities inside the snapshot bubble: items tracked by this snapshot
     * and new untagged items. Items tracked by a different snapshot are skipped.
     */
    fun captureDroppedItems(snapshotId: UUID, dimensionLevel: ServerLevel): List<ItemData> {
        // Unknown ids give an empty list.
        val snapshot = activeSnapshots[snapshotId] ?: return emptyList()
        val droppedItems = mutableListOf<ItemData>()

        val center = snapshot.centerPos
        val radius = snapshot.radius

        // Performance optimization: Use AABB bounding box for efficient entity query
        val boundingBox = net.minecraft.world.phys.AABB.ofSize(
            Vec3.atCenterOf(center),
            radius * 2.0,
            radius * 2.0,
            radius * 2.0
        )

        // The predicate uses the block center and the snapshot radius, the same sphere used at
        // capture; items outside it are not carried back.
        val itemEntities = dimensionLevel.getEntitiesOfClass(
            ItemEntity::class.java,
            boundingBox
        ) { item ->
            item.isAlive && item.distanceToSqr(Vec3.atCenterOf(center)) <= radius * radius
        }

        for (itemEntity in itemEntities) {
            val itemStack = itemEntity.item
            // The live stack's tag is only read here; the stored ItemData gets a copy of the
            // stack.
            val stackNbt = itemStack.tag

            // Capture EntityNBT for perfect respawn
            val entityNbt = CompoundTag()
            // Entity NBT is saved for every candidate, including those skipped as belonging to
            // another snapshot.
            itemEntity.saveWithoutId(entityNbt)

            // Check if this item is tracked by a snapshot
            if (stackNbt != null && stackNbt.contains("TemporalSnapshotId")) {
                // Items carrying another snapshot's id are left for that snapshot; a stack whose
                // tag lacks TemporalSnapshotId falls through and is captured as new.
                val itemSnapshotId = stackNbt.getUUID("TemporalSnapshotId")
                if (itemSnapshotId == snapshot.snapshotId) {
                    // Tracked item of this snapshot - capture it
                    droppedItems.add(ItemData(itemStack.copy(), itemEntity.position(), entityNbt, itemEntity.uuid))
                    LOGGER.debug("[TEMPORAL] Captured tracked item: {}", itemStack.item)
                    continue
                } else {
                    // Item from different snapshot - skip it
                    LOGGER.debug("[TEMPORAL] Skipping item with different snapshot ID: {}", itemSnapshotId)
                    continue
                }
            }

            // This is a NEW item that was dropped in the bubble - capture it!
            droppedItems.add(ItemData(itemStack.copy(), itemEntity.position(), entityNbt, itemEntity.uuid))
            LOGGER.debug("[TEMPORAL] Captured NEW item dropped in bubble: {}", itemStack.item)
        }

        // The split by tag presence is used only for the log line.
        val taggedCount = droppedItems.count { it.itemStack.tag?.contains("TemporalSnapshotId") == true }
        val newCount = droppedItems.count { it.itemStack.tag?.contains("TemporalSnapshotId") != true }
        LOGGER.info("[TEMPORAL] Captured {} dropped items ({} tracked, {} new)", droppedItems.size, taggedCount, newCount)
        return droppedItems
    }

    /**
     * Applies caught dropped items from temporal dimension to origin world.
     * Spawns items in the ORIGIN world at the EXACT positions where they were dropped in the bubble.
     */
    fun applyDroppedItemsToOrigin(items: List<ItemData>, originWorld: ServerLevel) {
        LOGGER.info("[TEMPORAL] Processing {} dropped items from bubble", items.size)

        var spawnedCount = 0

        for (item in items) {
            val tags = item.itemStack.tag
            // Tracked items are only spawned if they were recorded as moved
            if (tags != null && tags.contains("TemporalSnapshotId") && tags.contains("TemporalItemId")) {
                val snapshotId = tags.getUUID("TemporalSnapshotId")
                val temporalItemId = tags.getUUID("TemporalItemId")
                // isMovedItem reads movedItemIds, so this must run before cleanupSnapshot or
                // clearMovedItems drop that set; after that every tracked stack is skipped here.
                if (!isMovedItem(snapshotId, temporalItemId)) {
                    continue
                }
            }
            // Create new ItemEntity in ORIGIN world with ORIGIN world coordinates
            val itemEntity = ItemEntity(
                originWorld,
                item.pos.x,
                item.pos.y,
                item.pos.z,
                item.itemStack.copy()
            )

            // Restore NBT with new UUID to prevent conflicts
            val nbtCopy = item.nbt.copy()
            // As in applySnapshotToWorld, removing the key keeps the constructor's fresh UUID, so
            // the spawned entity does not reuse the UUID it had in the temporal level.
            nbtCopy.remove("UUID")
            itemEntity.load(nbtCopy)

            // Set position to EXACT coordinates where item was dropped in bubble
            itemEntity.moveTo(item.pos.x, item.pos.y, item.pos.z)

            originWorld.addFreshEntity(itemEntity)
            // Counts only stacks actually spawned, not those skipped as unmoved.
            spawnedCount++

            LOGGER.info("[TEMPORAL] Spawned item: {} at position ({}, {}, {})",
                item.itemStack.item, item.pos.x, item.pos.y, item.pos.z)
        }

        LOGGER.info("[TEMPORAL] Spawned {} items from bubble", spawnedCount)
    }

    /**
     * Captures modified, removed and new container contents after time travel.
     */
    fun captureContainerModifications(snapshotId: UUID, dimensionLevel: ServerLevel): Map<BlockPos, List<CompoundTag>> {
        // Unknown ids give an empty map. The result maps each position to the full current slot
        // list, or to an empty list when the container is gone.
        val snapshot = activeSnapshots[snapshotId] ?: return emptyMap()
        val modifications = mutableMapOf<BlockPos, List<CompoundTag>>()

        // Compare all containers recorded in the snapshot
        for ((pos, originalContents) in snapshot.chestContents) {
            val blockEntity = dimensionLevel.getBlockEntity(pos)
            // A position that no longer holds a container, or now holds a processing machine, goes
            // to the else branch and is reported as removed.
            if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                val currentContents = mutableListOf<CompoundTag>()

                for (i in 0 until blockEntity.containerSize) {
                    val item = blockEntity.getItem(i)
                    if (!item.isEmpty) {
                        // Tag copies of the current items with this snapshot's tracking data
                        val itemCopy = item.copy()
                        // Only the copy is tagged; the live stack in the temporal level is left
                        // unchanged. An item captured with id A still reports A, while an untagged
                        // item gets a new random id that exists only in the returned list.
                        val tag = itemCopy.orCreateTag
                        tag.putUUID("TemporalSnapshotId", snapshotId)
                        tag.putBoolean("TemporalTracked", true)
                        ensureTemporalItemId(tag)
                        ensureTemporalOriginalCount(tag, itemCopy.count)
                        val itemNbt = CompoundTag()
                        itemNbt.putByte("Slot", i.toByte())
                        itemCopy.save(itemNbt)
                        currentContents.add(itemNbt)
                    }
                }

                // Check if container contents changed (including count changes)
                if (!areContainerContentsEqual(originalContents, currentContents)) {
                    // Example: slot 0 held id A and slot 1 held id B, and B was taken out; the
                    // sizes differ, the lists are unequal, and {A, B} minus {A} leaves B, which is
                    // recorded as moved. Ids are diffed only when the comparison reports a change.
                    val originalIds = extractTemporalItemIds(originalContents)
                    val currentIds = extractTemporalItemIds(currentContents)
                    for (removedId in originalIds.subtract(currentIds)) {
                        recordMovedItem(snapshotId, removedId)
                    }
                    // The whole current list is stored, so the origin container is later replaced
                    // slot by slot, not patched.
                    modifications[pos] = currentContents
                    LOGGER.debug("[TEMPORAL] Container at {} modified ({} -> {} items)",
                        pos, originalContents.size, currentContents.size)
                }

            } else {
                // Container was removed/replaced (e.g., with an axe)
                // Mark for removal from origin world
                LOGGER.debug("[TEMPORAL] Container at {} was removed/replaced", pos)
                modifications[pos] = emptyList()  // Empty list signals removal
            }
        }

        // Also check for NEW containers that weren't in original snapshot
        val center = snapshot.centerPos
        val radius = snapshot.radius
        val radiusSq = radius * radius

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)

                    // Positions outside the sphere, wall positions and containers already compared
                    // above are skipped, so each container is reported once.
                    if (pos.distSqr(center) > radiusSq) continue
                    if (pos in snapshot.bubbleBarriers) continue
                    if (snapshot.chestContents.containsKey(pos)) continue  // Already checked above

                    val blockEntity = dimensionLevel.getBlockEntity(pos)
                    // Items in new containers are saved as they are, without the tracking tags
                    // added in the first loop.
                    if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                        val items = mutableListOf<CompoundTag>()

                        for (i in 0 until blockEntity.containerSize) {
                            val item = blockEntity.getItem(i)
                            if (!item.isEmpty) {
                                val itemNbt = CompoundTag()
                                itemNbt.putByte("Slot", i.toByte())
                                item.save(itemNbt)
                                items.add(itemNbt)
                            }
                        }

                        // A new container with no items is not reported.
                        if (items.isNotEmpty()) {
                            modifications[pos] = items
                            LOGGER.debug("[TEMPORAL] New container detected at {} with {} items", pos, items.size)
                        }

                    }
                }
            }
        }

        LOGGER.info("[TEMPORAL] Captured {} container modifications", modifications.size)
        return modifications
    }

    /**
     * Compares original and current container contents to detect actual changes
     */
    private fun areContainerContentsEqual(original: List<CompoundTag>, current: List<CompoundTag>): Boolean {
        // Only slot sets, item ids and counts are compared; differences inside item tags, such as
        // names or damage, do not count as a change. Lists of different length fail at once.
        if (original.size != current.size) return false

        // Sort by slot for comparison
        val originalBySlot = original.associateBy { it.getByte("Slot").toInt() }
        val currentBySlot = current.associateBy { it.getByte("Slot").toInt() }

        // associateBy keeps the last tag for a repeated slot, so duplicates collapse before the
        // key sets are compared.
        if (originalBySlot.keys != currentBySlot.keys) return false

        for (slot in originalBySlot.keys) {
            // The key sets are equal at this point, so both lookups find an entry.
            val origItem = originalBySlot[slot]!!
            val currItem = currentBySlot[slot]!!

            // Compare item IDs and counts
            if (origItem.getString("id") != currItem.getString("id")) return false
            // Count is read as the byte that ItemStack.save writes.
            if (origItem.getByte("Count") != currItem.getByte("Count")) return false
        }

        return true
    }

    /**
     * Applies modifications from temporal dimension back to origin world.
     */
    fun applyModificationsToOrigin(
        snapshotId: UUID,
        modifications: Map<BlockPos, BlockStateEntry>,
        originWorld: ServerLevel
    ) {
        // Does nothing for an unknown id, so it has to run while the snapshot is still registered.
        val snapshot = activeSnapshots[snapshotId] ?: return

        LOGGER.info("[TEMPORAL] Applying {} modifications to origin world", modifications.size)

        // Entries outside the sphere are logged and skipped: with radius 10, offset (8,6,1) gives
        // squared distance 101, above 100, and is dropped.
        for ((pos, entry) in modifications) {
            // Only apply changes inside the snapshot radius
            if (pos.distSqr(snapshot.centerPos) > snapshot.radius * snapshot.radius) {
                LOGGER.warn("[TEMPORAL] Modification at {} is outside snapshot radius, skipping", pos)
                continue
            }

            // The new state is placed first so its block entity exists; captured data is then
            // loaded onto it, and a null tag leaves the default block entity.
            originWorld.setBlock(pos, entry.state, 3)

            // restore BlockEntity NBT if present
            entry.nbt?.let { nbt ->
                val blockEntity = originWorld.getBlockEntity(pos)
                blockEntity?.load(nbt)
            }
        }
    }

    /**
     * Applies modified container contents from temporal dimension to origin world.
     */
    fun applyContainerModificationsToOrigin(
        containerModifications: Map<BlockPos, List<CompoundTag>>,
        originWorld: ServerLevel
    ) {
        // Takes no snapshot id and reads no manager state, so unlike applyModificationsToOrigin it
        // still works after cleanupSnapshot.
        LOGGER.info("[TEMPORAL] Applying {} container modifications to origin world", containerModifications.size)

        for ((pos, newContents) in containerModifications) {
            // Check if container still exists at this position
            val blockEntity = originWorld.getBlockEntity(pos)

            // An empty list against a container that still stands empties it, since the slots are
            // cleared and nothing is refilled; the removal branch below applies only when no
            // container exists there.
            if (blockEntity is net.minecraft.world.Container) {
                // Container still exists - update its contents

                // Clear existing contents
                for (i in 0 until blockEntity.containerSize) {
                    // Clearing first removes items that are not in the new list.
                    blockEntity.setItem(i, ItemStack.EMPTY)
                }

                // Apply new contents
                for (itemNbt in newContents) {
                    val slot = itemNbt.getByte("Slot").toInt()
                    // Slot indices outside the container's range, including negative ones, are
                    // skipped.
                    if (slot >= 0 && slot < blockEntity.containerSize) {
                        val item = ItemStack.of(itemNbt)
                        blockEntity.setItem(slot, item)
                    }
                }

                blockEntity.setChanged()
                LOGGER.debug("[TEMPORAL] Applied container changes at {} ({} items)", pos, newContents.size)

            } else if (newContents.isEmpty()) {
                // Empty list signals removal; there is no container to update
                LOGGER.debug("[TEMPORAL] Container at {} was cleared/removed", pos)

            } else {
                // No container at this position but contents were expected
                LOGGER.warn("[TEMPORAL] Cannot apply container changes at {} - block entity is not a container", pos)
            }
        }
    }

    /**
     * Removes a snapshot from the manager and optionally clears its area in the temporal world.
     */
    fun cleanupSnapshot(snapshotId: UUID, temporalWorld: ServerLevel? = null) {
        // Returns early for an unknown id, so a second call does nothing. The moved-item and
        // touched-container sets are dropped too, so removeMovedTrackedItemsFromOrigin and
        // applyDroppedItemsToOrigin need to run before this.
        val snapshot = activeSnapshots.remove(snapshotId) ?: return
        movedItemIds.remove(snapshotId)
        touchedContainers.remove(snapshotId)

        LOGGER.info("[TEMPORAL] Cleaning up snapshot {}", snapshotId)

        // Clear the ENTIRE snapshot area, not just known positions
        if (temporalWorld != null) {
            val center = snapshot.centerPos
            // One block more than the snapshot radius reaches the wall shell, whose outermost
            // positions lie at squared offset (radius + 1)².
            val radius = snapshot.radius + 1  // Include bubble barriers

            LOGGER.info("[TEMPORAL] Clearing entire snapshot area ({} block radius)", radius)

            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val pos = center.offset(x, y, z)
                        // Every non-air block in the wider sphere is set to air, whether it came
                        // from the snapshot, the wall or a player.
                        if (pos.distSqr(center) <= radius * radius) {
                            val state = temporalWorld.getBlockState(pos)
                            if (!state.isAir) {
                                temporalWorld.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)
                            }
                        }
                    }
                }
            }

            // Clear ALL entities in the area (except players)
            val boundingBox = AABB.ofSize(
                Vec3.atCenterOf(center),
                radius * 2.0,
                radius * 2.0,
                radius * 2.0
            )
            // The query uses the cube around the center, not the sphere, so non-player entities in
            // the cube corners are discarded as well.
            val entities = temporalWorld.getEntitiesOfClass(Entity::class.java, boundingBox) { entity ->
                entity !is ServerPlayer  // Keep players
            }
            LOGGER.info("[TEMPORAL] Removing {} entities from temporal area", entities.size)
            for (entity in entities) {
                entity.discard()
            }
        }

        // Clean up player tracking
        playerSnapshots.entries.removeIf { it.value == snapshotId }

        // Clear memory
        snapshot.blockStates.clear()
        // The snapshot's collections are emptied in place, so a reference obtained earlier from
        // getSnapshot or getPlayerSnapshot sees empty data afterwards.
        snapshot.entitySnapshots.clear()
        snapshot.droppedItems.clear()
        snapshot.chestContents.clear()
        snapshot.bubbleBarriers.clear()
    }

    /**
     * Clean up ALL snapshots and their areas in the temporal dimension.
     */
    fun cleanupAllSnapshots(temporalWorld: ServerLevel) {
        LOGGER.info("[TEMPORAL] Cleaning up ALL snapshots in temporal dimension")

        // The keys are copied to a list first because cleanupSnapshot removes entries from the map
        // being looped over.
        val snapshotsToClean = activeSnapshots.keys.toList()

        for (snapshotId in snapshotsToClean) {
            // Each call also clears that snapshot's area, its moved-item ids and its touched
            // containers.
            cleanupSnapshot(snapshotId, temporalWorld)
        }

        // FULL DIMENSION SWEEP: Clear everything in a large area around origin
        // This catches any orphaned blocks/entities from unknown sources
        LOGGER.info("[TEMPORAL] Performing full dimension sweep...")

        // x and z cover -200..200 around (0, 0, 0). The y offsets -64 until 320 are added to 0,
        // so blocks from y = -64 to y = 319 are cleared, matching the entity box below, which
        // spans y -64..320. That is 401 × 401 × 384, about 61.7 million getBlockState calls.
        val sweepRadius = 200
        val center = BlockPos(0, 0, 0)
        var blocksRemoved = 0
        var entitiesRemoved = 0

        // Remove orphaned blocks
        for (x in -sweepRadius..sweepRadius) {
            for (y in -64 until 320) {
                for (z in -sweepRadius..sweepRadius) {
                    val pos = center.offset(x, y, z)
                    val state = temporalWorld.getBlockState(pos)
                    if (!state.isAir) {
                        temporalWorld.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)
                        blocksRemoved++
                    }
                }
            }
        }

        // Remove all entities in sweep zone (except players)
        val aabb = AABB(
            -sweepRadius.toDouble(), -64.0, -sweepRadius.toDouble(),
            sweepRadius.toDouble(), 320.0, sweepRadius.toDouble()
        )
        // Unlike the per-snapshot cube, this box is fixed in world coordinates around the level's
        // origin.
        val allEntities = temporalWorld.getEntitiesOfClass(Entity::class.java, aabb) { entity ->
            entity !is ServerPlayer  // Keep players
        }
        entitiesRemoved = allEntities.size
        for (entity in allEntities) {
            entity.discard()
        }

        LOGGER.info("[TEMPORAL] Full dimension cleanup: removed {} blocks and {} entities", blocksRemoved, entitiesRemoved)

        // The loop above has already emptied both maps of known snapshots; these calls also drop
        // any player entry whose snapshot id was not in activeSnapshots.
        activeSnapshots.clear()
        playerSnapshots.clear()
    }

    /**
     * Get snapshot by ID
     */
    fun getSnapshot(snapshotId: UUID): TemporalSnapshot? = activeSnapshots[snapshotId]

    /**
     * Reverse lookup by a linear scan over playerSnapshots; null once cleanupSnapshot has removed
     * the mapping.
     */
    fun getSnapshotOwner(snapshotId: UUID): UUID? =
        playerSnapshots.entries.firstOrNull { (_, value) -> value == snapshotId }?.key

    /**
     * Get player's active snapshot (if any)
     */
    fun getPlayerSnapshot(playerUuid: UUID): TemporalSnapshot? {
        // Null when the player has no mapping or the mapped id is no longer in activeSnapshots.
        val snapshotId = playerSnapshots[playerUuid] ?: return null
        return activeSnapshots[snapshotId]
    }

    /**
     * Check if player has active snapshot
     */
    fun hasActiveSnapshot(playerUuid: UUID): Boolean = playerSnapshots.containsKey(playerUuid)

    /**
     * Marks all items within the snapshot radius by adding snapshot ID to their NBT.
     */
    fun markAllItemsInZone(snapshotId: UUID, level: ServerLevel, center: BlockPos, radius: Int) {
        // Tags are written into live origin stacks in place. Existing TemporalItemId and
        // TemporalOriginalCount values are kept, so an item marked by an earlier snapshot keeps
        // its id and count while TemporalSnapshotId is overwritten with the new snapshot.
        val radiusSq = radius * radius
        val centerVec = Vec3.atCenterOf(center)
        var markedCount = 0

        // 1. Mark all dropped items on ground
        val aabb = AABB.ofSize(centerVec, radius * 2.0, radius * 2.0, radius * 2.0)
        val droppedItems = level.getEntitiesOfClass(ItemEntity::class.java, aabb) { item ->
            item.isAlive && item.distanceToSqr(centerVec) <= radiusSq
        }

        for (itemEntity in droppedItems) {
            val stack = itemEntity.item
            // orCreateTag returns the stack's own tag, so the edits land on the entity's item; the
            // stack is then assigned back to the entity.
            val tag = stack.orCreateTag
            tag.putUUID("TemporalSnapshotId", snapshotId)
            tag.putBoolean("TemporalTracked", true)
            ensureTemporalItemId(tag)
            ensureTemporalOriginalCount(tag, stack.count)
            itemEntity.item = stack  // Update the item with new tag
            markedCount++
        }

        // 2. Mark armor stands (equipment slots)
        val armorStands = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand::class.java, aabb) { stand ->
            stand.isAlive && stand.distanceToSqr(centerVec) <= radiusSq
        }

        for (stand in armorStands) {
            // Armor and hand stacks are tagged in place; no setItemSlot call is made for them.
            stand.armorSlots.forEach { item ->
                if (!item.isEmpty) {
                    val tag = item.orCreateTag
                    tag.putUUID("TemporalSnapshotId", snapshotId)
                    tag.putBoolean("TemporalTracked", true)
                    ensureTemporalItemId(tag)
                    ensureTemporalOriginalCount(tag, item.count)
                    markedCount++
                }
            }
            stand.handSlots.forEach { item ->
                if (!item.isEmpty) {
                    val tag = item.orCreateTag
                    tag.putUUID("TemporalSnapshotId", snapshotId)
                    tag.putBoolean("TemporalTracked", true)
                    ensureTemporalItemId(tag)
                    ensureTemporalOriginalCount(tag, item.count)
                    markedCount++
                }
            }
        }

        // 3. Mark item frames
        val itemFrames = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame::class.java, aabb) { frame ->
            frame.isAlive && frame.distanceToSqr(centerVec) <= radiusSq
        }

        for (frame in itemFrames) {
            val item = frame.item
            if (!item.isEmpty) {
                val tag = item.orCreateTag
                tag.putUUID("TemporalSnapshotId", snapshotId)
                tag.putBoolean("TemporalTracked", true)
                ensureTemporalItemId(tag)
                ensureTemporalOriginalCount(tag, item.count)
                frame.item = item  // Update the item
                markedCount++
            }
        }

        // 4. Mark containers
        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    if (pos.distSqr(center) > radiusSq) continue

                    val blockEntity = level.getBlockEntity(pos)
                    // Every position in the cube is visited and tested against the sphere: radius
                    // 28 means 57³ = 185,193 block entity lookups.
                    if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                        for (i in 0 until blockEntity.containerSize) {
                            val item = blockEntity.getItem(i)
                            if (!item.isEmpty) {
                                val tag = item.orCreateTag
                                tag.putUUID("TemporalSnapshotId", snapshotId)
                                tag.putBoolean("TemporalTracked", true)
                                ensureTemporalItemId(tag)
                                ensureTemporalOriginalCount(tag, item.count)
                                blockEntity.setItem(i, item)  // Update item in container
                                markedCount++
                            }
                        }
                        // Called for every matching container, including ones with no items.
                        blockEntity.setChanged()
                    }
                }
            }
        }

        LOGGER.info("[TEMPORAL] Marked {} items with snapshot tag {}", markedCount, snapshotId)
    }

    /**
     * Record that a tracked item should persist from temporal dimension.
     */
    fun recordMovedItem(snapshotId: UUID, itemId: UUID) {
        // Creates the per-snapshot set on first use; adding an id that is already present changes
        // nothing.
        val set = movedItemIds.computeIfAbsent(snapshotId) { ConcurrentHashMap.newKeySet() }
        set.add(itemId)
    }

    /**
     * Only stacks whose TemporalSnapshotId matches and that also carry TemporalItemId are
     * recorded. The two-argument contains also checks the stored tag type, and runCatching turns a
     * failed read into a skipped slot.
     */
    fun recordMovedItemsFromInventory(snapshotId: UUID, player: ServerPlayer) {
        for (slot in 0 until player.inventory.containerSize) {
            val stack = player.inventory.getItem(slot)
            if (stack.isEmpty) continue
            val tag = stack.tag ?: continue
            if (!tag.contains("TemporalSnapshotId", 11) || !tag.contains("TemporalItemId", 11)) continue
            val trackedId = runCatching { tag.getUUID("TemporalSnapshotId") }.getOrNull() ?: continue
            if (trackedId != snapshotId) continue
            val itemId = runCatching { tag.getUUID("TemporalItemId") }.getOrNull() ?: continue
            recordMovedItem(snapshotId, itemId)
        }
    }

    /**
     * False for an unknown snapshot, or after clearMovedItems or cleanupSnapshot.
     */
    fun isMovedItem(snapshotId: UUID, itemId: UUID): Boolean {
        val set = movedItemIds[snapshotId] ?: return false
        return set.contains(itemId)
    }

    fun clearMovedItems(snapshotId: UUID) {
        movedItemIds.remove(snapshotId)
    }

    /**
     * The dimension key is stored with the position so removeMovedTrackedItemsFromOrigin can look
     * the level up again from the server.
     */
    fun recordTouchedContainer(snapshotId: UUID, level: ServerLevel, pos: BlockPos) {
        val set = touchedContainers.computeIfAbsent(snapshotId) { ConcurrentHashMap.newKeySet() }
        val key = level.dimension()
        set.add(ContainerRef(key, pos.immutable()))
    }

    /**
     * Removes ALL items with this snapshot's tracking tag from origin world.
     */
    fun removeAllTrackedItemsFromOrigin(snapshotId: UUID, level: ServerLevel, center: BlockPos, radius: Int) {
        // Matches on TemporalSnapshotId alone, so every item marked for this snapshot is removed
        // whether or not it was recorded as moved; removeMovedTrackedItemsFromOrigin instead
        // matches recorded item ids.
        val radiusSq = radius * radius
        val centerVec = Vec3.atCenterOf(center)
        var removedCount = 0

        val aabb = AABB.ofSize(centerVec, radius * 2.0, radius * 2.0, radius * 2.0)

        // Only players inside the sphere are searched, but their whole inventory, including armor
        // and offhand slots, is scanned.
        val nearbyPlayers = level.getEntitiesOfClass(ServerPlayer::class.java, aabb) { player ->
            player.distanceToSqr(centerVec) <= radiusSq
        }

        for (player in nearbyPlayers) {
            for (slot in 0 until player.inventory.containerSize) {
                val item = player.inventory.getItem(slot)
                if (!item.isEmpty) {
                    val tag = item.tag
                    if (tag != null && tag.contains("TemporalSnapshotId")) {
                        val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                        if (itemSnapshotId == snapshotId) {
                            player.inventory.setItem(slot, ItemStack.EMPTY)
                            removedCount++
                        }
                    }
                }
            }
        }

        // 1. Remove dropped items on ground
        val droppedItems = level.getEntitiesOfClass(ItemEntity::class.java, aabb) { item ->
            item.isAlive && item.distanceToSqr(centerVec) <= radiusSq
        }

        for (itemEntity in droppedItems) {
            val item = itemEntity.item
            val tag = item.tag
            if (tag != null && tag.contains("TemporalSnapshotId")) {
                val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                if (itemSnapshotId == snapshotId) {
                    itemEntity.discard()
                    removedCount++
                }
            }
        }

        // 2. Remove items from armor stands
        val armorStands = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand::class.java, aabb) { stand ->
            stand.isAlive && stand.distanceToSqr(centerVec) <= radiusSq
        }

        for (stand in armorStands) {
            stand.armorSlots.forEachIndexed { index, item ->
                if (!item.isEmpty) {
                    val tag = item.tag
                    if (tag != null && tag.contains("TemporalSnapshotId")) {
                        val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                        if (itemSnapshotId == snapshotId) {
                            // EquipmentSlot lists the two hand slots first, so index + 2 maps
                            // armorSlots positions 0 to 3 onto FEET, LEGS, CHEST and HEAD.
                            stand.setItemSlot(EquipmentSlot.values()[index + 2], ItemStack.EMPTY)
                            removedCount++
                        }
                    }
                }
            }
            stand.handSlots.forEachIndexed { index, item ->
                if (!item.isEmpty) {
                    val tag = item.tag
                    if (tag != null && tag.contains("TemporalSnapshotId")) {
                        val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                        if (itemSnapshotId == snapshotId) {
                            // handSlots yields the main hand at index 0 and the off hand at index
                            // 1.
                            stand.setItemSlot(if (index == 0) EquipmentSlot.MAINHAND else EquipmentSlot.OFFHAND, ItemStack.EMPTY)
                            removedCount++
                        }
                    }
                }
            }
        }

        // 3. Remove items from item frames
        val itemFrames = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame::class.java, aabb) { frame ->
            frame.isAlive && frame.distanceToSqr(centerVec) <= radiusSq
        }

        for (frame in itemFrames) {
            val item = frame.item
            if (!item.isEmpty) {
                val tag = item.tag
                if (tag != null && tag.contains("TemporalSnapshotId")) {
                    val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                    if (itemSnapshotId == snapshotId) {
                        frame.item = ItemStack.EMPTY
                        removedCount++
                    }
                }
            }
        }

        // 4. Remove items from containers in radius
        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    if (pos.distSqr(center) > radiusSq) continue

                    val blockEntity = level.getBlockEntity(pos)
                    // Processing machines are skipped here as in every other container scan, so
                    // tagged items inside them stay.
                    if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                        for (i in 0 until blockEntity.containerSize) {
                            val item = blockEntity.getItem(i)
                            if (!item.isEmpty) {
                                val tag = item.tag
                                if (tag != null && tag.contains("TemporalSnapshotId")) {
                                    val itemSnapshotId = tag.getUUID("TemporalSnapshotId")
                                    if (itemSnapshotId == snapshotId) {
                                        blockEntity.setItem(i, ItemStack.EMPTY)
                                        removedCount++
                                    }
                                }
                            }
                        }
                        blockEntity.setChanged()
                    }
                }
            }
        }

        LOGGER.info("[TEMPORAL] Removed {} tracked items from origin world", removedCount)
    }

    /**
     * Removes tracked items that were recorded as moved in the temporal dimension.
     */
    fun removeMovedTrackedItemsFromOrigin(snapshotId: UUID, level: ServerLevel, center: BlockPos, radius: Int) {
        // Nothing happens unless recordMovedItem stored ids for this snapshot. Matching uses
        // TemporalItemId alone, so a recorded id is removed even from stacks whose
        // TemporalSnapshotId was later overwritten by another snapshot.
        val itemIds = movedItemIds[snapshotId] ?: return
        if (itemIds.isEmpty()) return

        val radiusSq = radius * radius
        val centerVec = Vec3.atCenterOf(center)
        var removedCount = 0
        // Must run before cleanupSnapshot removes the owner mapping; if no owner is found, every
        // online player is scanned.
        val ownerId = getSnapshotOwner(snapshotId)

        // All online players in every level are checked, not only those near the snapshot; only
        // the owner's inventory is skipped.
        for (player in level.server.playerList.players) {
            if (ownerId != null && player.uuid == ownerId) continue
            for (slot in 0 until player.inventory.containerSize) {
                val item = player.inventory.getItem(slot)
                if (item.isEmpty) continue
                val tag = item.tag ?: continue
                if (!tag.contains("TemporalItemId")) continue
                val id = tag.getUUID("TemporalItemId")
                if (itemIds.contains(id)) {
                    player.inventory.setItem(slot, ItemStack.EMPTY)
                    removedCount++
                }
            }
        }

        // Dropped items, armor stands, item frames and containers are searched only inside the
        // snapshot sphere.
        val aabb = AABB.ofSize(centerVec, radius * 2.0, radius * 2.0, radius * 2.0)
        val droppedItems = level.getEntitiesOfClass(ItemEntity::class.java, aabb) { item ->
            item.isAlive && item.distanceToSqr(centerVec) <= radiusSq
        }
        for (itemEntity in droppedItems) {
            val item = itemEntity.item
            val tag = item.tag ?: continue
            if (!tag.contains("TemporalItemId")) continue
            val id = tag.getUUID("TemporalItemId")
            if (itemIds.contains(id)) {
                itemEntity.discard()
                removedCount++
            }
        }

        val armorStands = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand::class.java, aabb) { stand ->
            stand.isAlive && stand.distanceToSqr(centerVec) <= radiusSq
        }
        for (stand in armorStands) {
            stand.armorSlots.forEachIndexed { index, item ->
                if (item.isEmpty) return@forEachIndexed
                val tag = item.tag ?: return@forEachIndexed
                if (!tag.contains("TemporalItemId")) return@forEachIndexed
                val id = tag.getUUID("TemporalItemId")
                if (itemIds.contains(id)) {
                    stand.setItemSlot(EquipmentSlot.values()[index + 2], ItemStack.EMPTY)
                    removedCount++
                }
            }
            stand.handSlots.forEachIndexed { index, item ->
                if (item.isEmpty) return@forEachIndexed
                val tag = item.tag ?: return@forEachIndexed
                if (!tag.contains("TemporalItemId")) return@forEachIndexed
                val id = tag.getUUID("TemporalItemId")
                if (itemIds.contains(id)) {
                    stand.setItemSlot(if (index == 0) EquipmentSlot.MAINHAND else EquipmentSlot.OFFHAND, ItemStack.EMPTY)
                    removedCount++
                }
            }
        }

        val itemFrames = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame::class.java, aabb) { frame ->
            frame.isAlive && frame.distanceToSqr(centerVec) <= radiusSq
        }
        for (frame in itemFrames) {
            val item = frame.item
            if (item.isEmpty) continue
            val tag = item.tag ?: continue
            if (!tag.contains("TemporalItemId")) continue
            val id = tag.getUUID("TemporalItemId")
            if (itemIds.contains(id)) {
                frame.item = ItemStack.EMPTY
                removedCount++
            }
        }

        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val pos = center.offset(dx, dy, dz)
                    if (pos.distSqr(center) > radiusSq) continue

                    val blockEntity = level.getBlockEntity(pos)
                    if (blockEntity is net.minecraft.world.Container && !isProcessingMachine(blockEntity)) {
                        for (i in 0 until blockEntity.containerSize) {
                            val item = blockEntity.getItem(i)
                            if (item.isEmpty) continue
                            val tag = item.tag ?: continue
                            if (!tag.contains("TemporalItemId")) continue
                            val id = tag.getUUID("TemporalItemId")
                            if (itemIds.contains(id)) {
                                blockEntity.setItem(i, ItemStack.EMPTY)
                                removedCount++
                            }
                        }
                        blockEntity.setChanged()
                    }
                }
            }
        }

        // Touched containers are checked wherever they are, even outside the radius or in another
        // dimension; levels that no longer resolve and positions without a block entity are
        // skipped.
        val touched = touchedContainers[snapshotId]
        if (!touched.isNullOrEmpty()) {
            for (ref in touched) {
                val targetLevel = level.server.getLevel(ref.dimension) ?: continue
                val blockEntity = targetLevel.getBlockEntity(ref.pos) ?: continue
                if (blockEntity !is net.minecraft.world.Container || isProcessingMachine(blockEntity)) continue
                for (i in 0 until blockEntity.containerSize) {
                    val item = blockEntity.getItem(i)
                    if (item.isEmpty) continue
                    val tag = item.tag ?: continue
                    if (!tag.contains("TemporalItemId")) continue
                    val id = tag.getUUID("TemporalItemId")
                    if (itemIds.contains(id)) {
                        blockEntity.setItem(i, ItemStack.EMPTY)
                        removedCount++
                    }
                }
                blockEntity.setChanged()
            }
        }

        LOGGER.info("[TEMPORAL] Removed {} moved items from origin for snapshot {}", removedCount, snapshotId)
    }

    /**
     * Per TemporalItemId, keeps at most the original count across slots in inventory order and
     * removes the rest. Example: original count 16 with slots holding 10, 10 and 5 keeps the
     * first, trims the second to 6 (removing 4), then clears the third (removing 5), for 9 items
     * and 1 whole stack.
     */
    fun removeDuplicatesFromPlayerInventory(snapshotId: UUID, player: ServerPlayer) {
        val inventory = player.inventory
        val slotsByItemId = mutableMapOf<UUID, MutableList<Int>>()
        val originalCountById = mutableMapOf<UUID, Int>()

        for (slot in 0 until inventory.containerSize) {
            val stack = inventory.getItem(slot)
            if (stack.isEmpty) continue
            val tag = stack.tag ?: continue
            if (!tag.contains("TemporalSnapshotId") || !tag.contains("TemporalItemId")) continue
            val trackedSnapshot = tag.getUUID("TemporalSnapshotId")
            if (trackedSnapshot != snapshotId) continue
            val itemId = tag.getUUID("TemporalItemId")

            slotsByItemId.computeIfAbsent(itemId) { mutableListOf() }.add(slot)
            if (!originalCountById.containsKey(itemId)) {
                // The original count comes from the first slot found for that id, falling back to
                // that stack's current count when the tag lacks it or holds another type.
                val originalCount = if (tag.contains("TemporalOriginalCount", 3)) {
                    tag.getInt("TemporalOriginalCount")
                } else {
                    stack.count
                }
                originalCountById[itemId] = originalCount
            }
        }

        var removedItemCount = 0
        var removedStackCount = 0
        for ((itemId, slots) in slotsByItemId) {
            val originalCount = originalCountById[itemId] ?: 0
            // Ids with a non-positive original count are left untouched rather than cleared.
            if (originalCount <= 0) continue

            var remaining = originalCount
            for (slot in slots) {
                val stack = inventory.getItem(slot)
                if (stack.isEmpty) continue
                if (remaining <= 0) {
                    removedItemCount += stack.count
                    removedStackCount += 1
                    inventory.setItem(slot, ItemStack.EMPTY)
                } else if (stack.count <= remaining) {
                    remaining -= stack.count
                } else {
                    val removeCount = stack.count - remaining
                    removedItemCount += removeCount
                    stack.count = remaining
                    // The live stack's count is lowered and then written back through setItem.
                    inventory.setItem(slot, stack)
                    remaining = 0
                }
            }
        }

        if (removedItemCount > 0) {
            LOGGER.info(
                "[TEMPORAL] Removed {} duplicate tracked items from player inventory ({} stacks)",
                removedItemCount,
                removedStackCount
            )
            // Only the player passed in is told, and only when at least one item was removed.
            player.sendSystemMessage(
                net.minecraft.network.chat.Component.literal(
                    "Removed $removedItemCount temporal duplicate item(s) from inventory"
                )
            )
        } else {
            LOGGER.debug("[TEMPORAL] No duplicate tracked items found in player inventory")
        }
    }

    /**
     * Never replaces an existing id, so re-marking, copying and diffing keep an item's identity
     * across snapshots and levels.
     */
    private fun ensureTemporalItemId(tag: CompoundTag) {
        if (!tag.contains("TemporalItemId")) {
            tag.putUUID("TemporalItemId", UUID.randomUUID())
        }
    }

    /**
     * An existing count is kept as well; a negative count is stored as 0.
     */
    private fun ensureTemporalOriginalCount(tag: CompoundTag, count: Int) {
        if (!tag.contains("TemporalOriginalCount", 3)) {
            tag.putInt("TemporalOriginalCount", count.coerceAtLeast(0))
        }
    }

    /**
     * Compares block centers, which equals the integer distance: centers exactly 75 blocks apart
     * give 5625 and are rejected, 76 apart are allowed.
     */
    private fun canCreateSnapshotNear(level: ServerLevel, centerPos: BlockPos): Boolean {
        val minDistSq = 75.0 * 75.0
        val centerVec = Vec3.atCenterOf(centerPos)

        return activeSnapshots.values.none { snapshot ->
            snapshot.originDimension == level.dimension() &&
                centerVec.distanceToSqr(Vec3.atCenterOf(snapshot.centerPos)) <= minDistSq
        }
    }

    /**
     * Slot tags are turned back into stacks to read their item tag; the set collapses duplicates,
     * so two stacks sharing an id count once.
     */
    private fun extractTemporalItemIds(items: List<CompoundTag>): Set<UUID> {
        val ids = mutableSetOf<UUID>()
        for (item in items) {
            val stack = ItemStack.of(item)
            val tag = stack.tag ?: continue
            if (tag.contains("TemporalItemId")) {
                ids.add(tag.getUUID("TemporalItemId"))
            }
        }
        return ids
    }

    /**
     * A data class, so refs with equal dimension and position are equal and the touched set holds
     * each container once.
     */
    private data class ContainerRef(
        val dimension: ResourceKey<Level>,
        val pos: BlockPos
    )
}
