/*
 * Passes server-side player actions to RewindWorldTracker: single and multi block placements,
 * block breaks, item tosses, item entities appearing near tracked players, and container open and
 * close pairs. Each handler narrows to a ServerPlayer or server level and returns otherwise, so
 * client-side events are ignored. Container tracking depends on order: beginContainerSnapshot on a
 * right-click of a block, then finalizeContainerSnapshot when the container closes.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import melvelio.mods.geneticscompoundvedition.compoundv.rewind.RewindWorldTracker

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.item.ItemEntity
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.item.ItemTossEvent
import net.minecraftforge.event.entity.player.PlayerContainerEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.FORGE)
object RewindWorldTrackerEvents {

    @SubscribeEvent
    @JvmStatic
    @Suppress("DEPRECATION")
    fun onBlockPlace(event: BlockEvent.EntityPlaceEvent) {
        val player = event.entity as? ServerPlayer ?: return
        // replacedBlock is the state before placement, which is what a rewind must put back.
        val previousState = event.blockSnapshot.replacedBlock
        RewindWorldTracker.recordPlacedBlock(player, event.pos, previousState)
    }

    @SubscribeEvent
    @JvmStatic
    @Suppress("DEPRECATION")
    fun onBlockMultiPlace(event: BlockEvent.EntityMultiPlaceEvent) {
        val player = event.entity as? ServerPlayer ?: return
        // Each replaced position is recorded on its own with its own previous state.
        for (snapshot in event.replacedBlockSnapshots) {
            RewindWorldTracker.recordPlacedBlock(player, snapshot.pos, snapshot.replacedBlock)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player as? ServerPlayer ?: return
        // event.state is the state being broken, captured before the block is removed.
        RewindWorldTracker.recordBrokenBlock(player, event.pos, event.state)
    }

    @SubscribeEvent
    @JvmStatic
    @Suppress("UNUSED")
    fun onItemToss(event: ItemTossEvent) {
        val player = event.player as? ServerPlayer ?: return
        // The entity is tagged for the player and its UUID string is recorded.
        RewindWorldTracker.tagDroppedItem(player, event.entity)
        RewindWorldTracker.recordDroppedItem(player, event.entity.uuid.toString())
    }

    @SubscribeEvent
    @JvmStatic
    @Suppress("UNUSED")
    fun onItemEntitySpawn(event: EntityJoinLevelEvent) {
        if (event.level.isClientSide) return
        val itemEntity = event.entity as? ItemEntity ?: return
        val serverLevel = event.level as? ServerLevel ?: return
        // Any item entity joining the level is attributed to every player that shouldTrack accepts
        // within 10 blocks (squared distance under 100). An item 6 blocks from two tracked players
        // is recorded for both.
        serverLevel.players()
            .filter { RewindWorldTracker.shouldTrack(it) }
            .filter { it.distanceToSqr(itemEntity) < 10.0 * 10.0 }
            .forEach {
                RewindWorldTracker.tagDroppedItem(it, itemEntity)
                RewindWorldTracker.recordDroppedItem(it, itemEntity.uuid.toString())
            }
    }

    @SubscribeEvent
    @JvmStatic
    @Suppress("UNUSED")
    fun onContainerOpen(event: PlayerInteractEvent.RightClickBlock) {
        if (event.level.isClientSide) return
        val player = event.entity as? ServerPlayer ?: return
        val serverLevel = player.level() as? ServerLevel ?: return
        // A right-click on any block begins a snapshot; beginContainerSnapshot receives the
        // position to inspect.
        RewindWorldTracker.beginContainerSnapshot(player, serverLevel, event.pos)
    }

    @SubscribeEvent
    @JvmStatic
    @Suppress("UNUSED")
    fun onContainerClose(event: PlayerContainerEvent.Close) {
        val player = event.entity as? ServerPlayer ?: return
        // This closes the snapshot begun on the right-click.
        RewindWorldTracker.finalizeContainerSnapshot(player)
    }

}
