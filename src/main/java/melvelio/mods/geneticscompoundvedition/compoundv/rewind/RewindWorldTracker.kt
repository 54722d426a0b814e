/*
 * Records the world changes a player makes while a saved rewind snapshot is still inside its time
 * window, and undoes them when the rewind is applied. Placed and broken block states, dropped item
 * entity ids and changed container slots are kept as NBT lists inside the player's powerData, and
 * each change is written back with setCompoundVData. Container contents are held in memory between
 * beginContainerSnapshot and finalizeContainerSnapshot. Stacks produced during tracking are
 * stamped with owner and snapshot id. applyWorldRewind restores blocks, discards item entities,
 * restores slots, strips stamped stacks from online inventories, then clears tracking.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.rewind

import java.util.UUID
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.common.capabilities.ForgeCapabilities
import net.minecraftforge.items.IItemHandler
import net.minecraftforge.items.IItemHandlerModifiable

/**
 * Being an object, its openContainers map is shared by every player on the server and is told
 * apart only by player UUID.
 */
object RewindWorldTracker {
    /**
     * SNAPSHOT_KEY and SAVED_AT_KEY are only read here, in shouldTrack: a compound under the first
     * and a positive millisecond time under the second open the tracking window.
     */
    private const val SNAPSHOT_KEY = "rewind_snapshot"
    private const val SAVED_AT_KEY = "rewind_saved_at"
    private const val TRACKING_KEY = "rewind_tracking"
    private const val SNAPSHOT_ID_KEY = "rewind_snapshot_id"
    private const val PLACED_BLOCKS_KEY = "rewind_placed_blocks"
    private const val BROKEN_BLOCKS_KEY = "rewind_broken_blocks"
    private const val DROPPED_ITEMS_KEY = "rewind_dropped_items"
    private const val CONTAINER_SLOTS_KEY = "rewind_container_slots"

    private const val POS_X = "x"
    private const val POS_Y = "y"
    private const val POS_Z = "z"
    private const val DIMENSION = "dim"
    private const val STATE = "state"
    private const val ITEM_UUID = "uuid"
    private const val OWNER_UUID = "owner"
    private const val SNAPSHOT_ID = "snapshot_id"
    private const val SLOT_INDEX = "slot"
    private const val BASE_STACK = "base_stack"

    /**
     * These keys go into the item stack's own tag rather than powerData, so the stamp stays with
     * the stack wherever it is moved.
     */
    private const val TAG_REWIND_OWNER = "geneticscompoundvedition.rewind_owner"
    private const val TAG_REWIND_SNAPSHOT = "geneticscompoundvedition.rewind_snapshot"

    /**
     * Replaces all four lists with empty ones, so entries left from an earlier snapshot are
     * dropped before recording starts.
     */
    fun startTracking(player: ServerPlayer, snapshotId: Long) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128379_(TRACKING_KEY, true)
        data.powerData.m_128356_(SNAPSHOT_ID_KEY, snapshotId)
        data.powerData.m_128365_(PLACED_BLOCKS_KEY, ListTag())
        data.powerData.m_128365_(BROKEN_BLOCKS_KEY, ListTag())
        data.powerData.m_128365_(DROPPED_ITEMS_KEY, ListTag())
        data.powerData.m_128365_(CONTAINER_SLOTS_KEY, ListTag())
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * SNAPSHOT_KEY and SAVED_AT_KEY are left in place, so shouldTrack is unaffected; with
     * SNAPSHOT_ID_KEY gone, getSnapshotId returns 0 and item recording and tagging stop.
     */
    fun clearTracking(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128473_(TRACKING_KEY)
        data.powerData.m_128473_(SNAPSHOT_ID_KEY)
        data.powerData.m_128473_(PLACED_BLOCKS_KEY)
        data.powerData.m_128473_(BROKEN_BLOCKS_KEY)
        data.powerData.m_128473_(DROPPED_ITEMS_KEY)
        data.powerData.m_128473_(CONTAINER_SLOTS_KEY)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Example: powerLevel 2 gives a 150000 ms window, so a save at time T is tracked until
     * T+150000 and not at T+150001.
     */
    fun shouldTrack(player: ServerPlayer): Boolean {
        val data = CompoundVData.getCompoundVData(player)
        // Tag type 10 is an NBT compound; a missing or differently typed entry means no snapshot.
        if (!data.powerData.m_128425_(SNAPSHOT_KEY, 10)) {
            return false
        }
        val savedAt = data.powerData.m_128454_(SAVED_AT_KEY)
        if (savedAt <= 0L) {
            return false
        }
        val window = getWindowMs(data.powerLevel)
        return System.currentTimeMillis() - savedAt <= window
    }

    fun recordPlacedBlock(player: ServerPlayer, pos: BlockPos, previousState: BlockState) {
        if (!shouldTrack(player)) {
            return
        }
        // Only the first change to a position is kept, because that entry holds the state from
        // before the window; placing where a block was broken keeps the broken entry's earlier
        // state.
        if (isRecorded(player, BROKEN_BLOCKS_KEY, pos)) {
            return
        }
        if (isRecorded(player, PLACED_BLOCKS_KEY, pos)) {
            return
        }

        val entry = CompoundTag()
        entry.m_128405_(POS_X, pos.m_123341_())
        entry.m_128405_(POS_Y, pos.m_123342_())
        entry.m_128405_(POS_Z, pos.m_123343_())
        // The dimension is taken from the player's current level, the same value isRecorded
        // compares against.
        entry.m_128359_(DIMENSION, player.m_9236_().m_46472_().m_135782_().toString())
        // The prior state is serialised so applyWorldRewind can set it back.
        entry.m_128365_(STATE, NbtUtils.m_129202_(previousState))

        val list = getList(player, PLACED_BLOCKS_KEY)
        list.add(entry)
        saveList(player, PLACED_BLOCKS_KEY, list)
    }

    fun recordBrokenBlock(player: ServerPlayer, pos: BlockPos, previousState: BlockState) {
        if (!shouldTrack(player)) {
            return
        }
        // Mirrors recordPlacedBlock: a position already in either list keeps its first recorded
        // state.
        if (isRecorded(player, PLACED_BLOCKS_KEY, pos)) {
            return
        }
        if (isRecorded(player, BROKEN_BLOCKS_KEY, pos)) {
            return
        }

        val entry = CompoundTag()
        entry.m_128405_(POS_X, pos.m_123341_())
        entry.m_128405_(POS_Y, pos.m_123342_())
        entry.m_128405_(POS_Z, pos.m_123343_())
        entry.m_128359_(DIMENSION, player.m_9236_().m_46472_().m_135782_().toString())
        entry.m_128365_(STATE, NbtUtils.m_129202_(previousState))

        val list = getList(player, BROKEN_BLOCKS_KEY)
        list.add(entry)
        saveList(player, BROKEN_BLOCKS_KEY, list)
    }

    /**
     * Requires a positive snapshot id, which startTracking writes; the stored owner and snapshot
     * id are not read back by applyWorldRewind, which uses only uuid and dimension.
     */
    fun recordDroppedItem(player: ServerPlayer, uuid: String) {
        if (!shouldTrack(player)) {
            return
        }
        val snapshotId = getSnapshotId(player)
        if (snapshotId <= 0L) {
            return
        }
        val list = getList(player, DROPPED_ITEMS_KEY)
        val entry = CompoundTag()
        entry.m_128359_(ITEM_UUID, uuid)
        entry.m_128359_(OWNER_UUID, player.m_20148_().toString())
        entry.m_128356_(SNAPSHOT_ID, snapshotId)
        entry.m_128359_(DIMENSION, player.m_9236_().m_46472_().m_135782_().toString())
        list.add(entry)
        saveList(player, DROPPED_ITEMS_KEY, list)
    }

    fun tagDroppedItem(player: ServerPlayer, itemEntity: ItemEntity) {
        if (!shouldTrack(player)) {
            return
        }
        val snapshotId = getSnapshotId(player)
        if (snapshotId <= 0L) {
            return
        }
        val stack = itemEntity.m_32055_()
        val uuid = player.m_20148_()
        tagItemStack(stack, uuid, snapshotId)
        // Sets the stamped stack back onto the entity so the entity's stored item carries the
        // stamp.
        itemEntity.m_32045_(stack)
    }

    /**
     * Reads all four lists up front, before clearTracking at the end removes them.
     */
    fun applyWorldRewind(player: ServerPlayer) {
        val server = player.f_8924_
        val placedList = getList(player, PLACED_BLOCKS_KEY)
        val brokenList = getList(player, BROKEN_BLOCKS_KEY)
        val itemList = getList(player, DROPPED_ITEMS_KEY)
        val containerList = getList(player, CONTAINER_SLOTS_KEY)

        for (entry in placedList) {
            val tag = entry as CompoundTag
            val dimensionId = tag.m_128461_(DIMENSION)
            val level = getLevel(server, dimensionId)
            if (level == null) {
                continue
            }
            val pos = BlockPos(tag.m_128451_(POS_X), tag.m_128451_(POS_Y), tag.m_128451_(POS_Z))
            // Positions whose chunk is not loaded are skipped and keep their current block.
            if (level.m_46805_(pos)) {
                val stateTag = tag.m_128469_(STATE)
                // The stored state is resolved against the level's block registry; flag 3 updates
                // neighbours and sends the change to clients.
                val state = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), stateTag)
                level.m_7731_(pos, state, 3)
            }
        }

        for (entry in brokenList) {
            val tag = entry as CompoundTag
            val dimensionId = tag.m_128461_(DIMENSION)
            val level = getLevel(server, dimensionId)
            if (level == null) {
                continue
            }
            val pos = BlockPos(tag.m_128451_(POS_X), tag.m_128451_(POS_Y), tag.m_128451_(POS_Z))
            if (level.m_46805_(pos)) {
                val stateTag = tag.m_128469_(STATE)
                val state = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), stateTag)
                level.m_7731_(pos, state, 3)
            }
        }

        for (entry in itemList) {
            val tag = entry as CompoundTag
            val dimensionId = tag.m_128461_(DIMENSION)
            val level = getLevel(server, dimensionId)
            if (level == null) {
                continue
            }
            // A malformed uuid string yields null and the entry is skipped rather than throwing.
            val uuid = try {
                UUID.fromString(tag.m_128461_(ITEM_UUID))
            } catch (ex: IllegalArgumentException) {
                null
            }
            if (uuid == null) {
                continue
            }
            // Entities no longer in the level, such as items already picked up, are not found
            // here; picked-up stacks are handled by the stamp removal below.
            val entity = level.m_8791_(uuid)
            if (entity != null) {
                entity.m_146870_()
            }
        }

        // Container slots are restored before stamped stacks are stripped from inventories.
        applyContainerRewind(server, containerList)

        // Read before clearTracking, which removes the snapshot id.
        val snapshotId = getSnapshotId(player)
        if (snapshotId > 0L) {
            val uuid = player.m_20148_()
            removeTaggedItems(server, uuid, snapshotId)
        }

        clearTracking(player)
    }

    /**
     * Levels 3 to 5 get 180 seconds; every other value, including 0 or negative, falls back to 120
     * seconds.
     */
    private fun getWindowMs(level: Int): Long {
        return when (level) {
            1 -> 120_000L
            2 -> 150_000L
            3, 4, 5 -> 180_000L
            else -> 120_000L
        }
    }

    /**
     * A blank id, or a dimension the server does not have, gives null and callers skip the entry.
     */
    private fun getLevel(server: MinecraftServer, dimensionId: String): ServerLevel? {
        if (dimensionId.isBlank()) {
            return null
        }
        val key = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation(dimensionId))
        return server.m_129880_(key)
    }

    /**
     * Type 9 is an NBT list and its elements are asked for as compounds; when the key is absent
     * the fresh list is not attached, so callers must pass it to saveList to keep additions.
     */
    private fun getList(player: ServerPlayer, key: String): ListTag {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128425_(key, 9)) {
            data.powerData.m_128437_(key, 10)
        } else {
            ListTag()
        }
    }

    private fun saveList(player: ServerPlayer, key: String, list: ListTag) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128365_(key, list)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Copies the container's current stacks as the baseline; a later call for the same player
     * overwrites it, and blocks without an item container store nothing.
     */
    fun beginContainerSnapshot(player: ServerPlayer, level: ServerLevel, pos: BlockPos) {
        if (!shouldTrack(player)) {
            return
        }
        val stacks = readContainerStacks(level, pos) ?: return
        val uuid = player.m_20148_()
        val dimension = level.m_46472_().m_135782_().toString()
        openContainers[uuid] = OpenContainerSnapshot(dimension, pos, stacks)
    }

    fun finalizeContainerSnapshot(player: ServerPlayer) {
        // The open snapshot is removed first, so it is consumed even if tracking has ended or the
        // container is gone.
        val snapshot = openContainers.remove(player.m_20148_()) ?: return
        if (!shouldTrack(player)) {
            return
        }
        val server = player.f_8924_
        val level = getLevel(server, snapshot.dimension) ?: return
        val currentStacks = readContainerStacks(level, snapshot.pos) ?: return
        val list = getList(player, CONTAINER_SLOTS_KEY)
        val snapshotId = getSnapshotId(player)
        // Only slots present both before and after are compared; a 27-slot baseline against a
        // 9-slot container checks slots 0 to 8.
        val sharedSlotCount = minOf(snapshot.stacks.size, currentStacks.size)
        for (slot in 0 until sharedSlotCount) {
            val base = snapshot.stacks[slot]
            val current = currentStacks[slot]
            // Same item, same tags and same count counts as unchanged; 16 cobblestone becoming 10
            // cobblestone is recorded.
            if (ItemStack.m_150942_(base, current) && base.m_41613_() == current.m_41613_()) {
                continue
            }
            // The non-empty new stack is stamped and written back into the slot so the stamp stays
            // on it; an empty slot is recorded but not stamped.
            if (!current.m_41619_()) {
                val uuid = player.m_20148_()
                tagItemStack(current, uuid, snapshotId)
                writeContainerStack(level, snapshot.pos, slot, current)
            }
            val entry = CompoundTag()
            entry.m_128359_(DIMENSION, snapshot.dimension)
            entry.m_128405_(POS_X, snapshot.pos.m_123341_())
            entry.m_128405_(POS_Y, snapshot.pos.m_123342_())
            entry.m_128405_(POS_Z, snapshot.pos.m_123343_())
            entry.m_128405_(SLOT_INDEX, slot)
            // The baseline may be empty, meaning the slot was empty before the change.
            entry.m_128365_(BASE_STACK, base.m_41739_(CompoundTag()))
            list.add(entry)
        }
        saveList(player, CONTAINER_SLOTS_KEY, list)
    }

    /**
     * Returns 0 when no id is stored, which callers treat as not tracking.
     */
    private fun getSnapshotId(player: ServerPlayer): Long {
        val data = CompoundVData.getCompoundVData(player)
        return if (data.powerData.m_128441_(SNAPSHOT_ID_KEY)) {
            data.powerData.m_128454_(SNAPSHOT_ID_KEY)
        } else {
            0L
        }
    }

    /**
     * Changes the stack in place, creating its tag if it has none.
     */
    private fun tagItemStack(stack: ItemStack, owner: UUID, snapshotId: Long) {
        val tag = stack.m_41784_()
        tag.m_128359_(TAG_REWIND_OWNER, owner.toString())
        tag.m_128356_(TAG_REWIND_SNAPSHOT, snapshotId)
    }

    /**
     * Scans only players online now, covering main inventory, armour and offhand lists.
     */
    private fun removeTaggedItems(server: MinecraftServer, owner: UUID, snapshotId: Long) {
        for (player in server.m_6846_().m_11314_()) {
            val inventory = player.m_150109_()
            removeTaggedFromList(inventory.f_35974_, owner, snapshotId)
            removeTaggedFromList(inventory.f_35975_, owner, snapshotId)
            removeTaggedFromList(inventory.f_35976_, owner, snapshotId)
        }
    }

    /**
     * A stack is cleared only when both keys exist and the owner string and snapshot id both
     * match.
     */
    private fun removeTaggedFromList(list: MutableList<ItemStack>, owner: UUID, snapshotId: Long) {
        for (index in list.indices) {
            val stack = list[index]
            if (stack.m_41619_()) {
                continue
            }
            val tag = stack.m_41783_() ?: continue
            if (!tag.m_128441_(TAG_REWIND_OWNER) || !tag.m_128441_(TAG_REWIND_SNAPSHOT)) {
                continue
            }
            val tagOwner = tag.m_128461_(TAG_REWIND_OWNER)
            val tagSnapshot = tag.m_128454_(TAG_REWIND_SNAPSHOT)
            if (tagOwner == owner.toString() && tagSnapshot == snapshotId) {
                list[index] = ItemStack.f_41583_
            }
        }
    }

    private fun applyContainerRewind(server: MinecraftServer, list: ListTag) {
        // Finalising the same container again appends new entries, so a slot can appear several
        // times; walking in reverse writes the earliest baseline last and it wins.
        for (entry in list.reversed()) {
            val tag = entry as CompoundTag
            val dimensionId = tag.m_128461_(DIMENSION)
            val level = getLevel(server, dimensionId) ?: continue
            val pos = BlockPos(tag.m_128451_(POS_X), tag.m_128451_(POS_Y), tag.m_128451_(POS_Z))
            val slot = tag.m_128451_(SLOT_INDEX)
            val baseTag = tag.m_128469_(BASE_STACK)
            val baseStack = ItemStack.m_41712_(baseTag)
            writeContainerStack(level, pos, slot, baseStack)
        }
    }

    /**
     * Prefers the Forge item handler capability and falls back to a vanilla Container; stacks are
     * copied so later changes in the world do not alter the snapshot.
     */
    private fun readContainerStacks(level: ServerLevel, pos: BlockPos): List<ItemStack>? {
        val blockEntity = level.m_7702_(pos) ?: return null
        val handler = getItemHandler(blockEntity)
        if (handler != null) {
            return (0 until handler.slots).map { handler.getStackInSlot(it).m_41777_() }
        }
        if (blockEntity is Container) {
            return (0 until blockEntity.m_6643_()).map { blockEntity.m_8020_(it).m_41777_() }
        }
        return null
    }

    private fun writeContainerStack(level: ServerLevel, pos: BlockPos, slot: Int, stack: ItemStack) {
        val blockEntity = level.m_7702_(pos) ?: return
        val handler = getItemHandler(blockEntity)
        // A handler that cannot be modified ends the write here without falling back to Container,
        // and out-of-range slots are ignored.
        if (handler is IItemHandlerModifiable) {
            if (slot in 0 until handler.slots) {
                handler.setStackInSlot(slot, stack)
                blockEntity.m_6596_()
            }
            return
        }
        if (blockEntity is Container) {
            if (slot in 0 until blockEntity.m_6643_()) {
                blockEntity.m_6836_(slot, stack)
                // Marks the block entity changed so the restored contents are saved.
                blockEntity.m_6596_()
            }
        }
    }

    private fun getItemHandler(blockEntity: BlockEntity): IItemHandler? {
        // A null side asks for the block entity's capability without choosing a face.
        return blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null)
    }

    /**
     * Linear scan comparing dimension and all three coordinates; the dimension is the player's
     * current one, not necessarily that of pos.
     */
    private fun isRecorded(player: ServerPlayer, key: String, pos: BlockPos): Boolean {
        val list = getList(player, key)
        val dimension = player.m_9236_().m_46472_().m_135782_().toString()
        for (entry in list) {
            val tag = entry as CompoundTag
            if (tag.m_128461_(DIMENSION) == dimension && tag.m_128451_(POS_X) == pos.m_123341_() && tag.m_128451_(POS_Y) == pos.m_123342_() && tag.m_128451_(POS_Z) == pos.m_123343_()) {
                return true
            }
        }
        return false
    }

    private data class OpenContainerSnapshot(
        val dimension: String,
        val pos: BlockPos,
        val stacks: List<ItemStack>
    )

    /**
     * Held only in memory, not in powerData, so open snapshots do not survive a server restart.
     */
    private val openContainers: MutableMap<UUID, OpenContainerSnapshot> = mutableMapOf()
}
