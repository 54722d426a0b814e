/*
 * Base block for the machines: a subclass only supplies newBlockEntity, and this class handles
 * facing, use, ticking and removal around it. The block and its entity meet through two type
 * checks: use needs a MenuProvider, while the ticker and the drop on removal need a
 * ProcessingMachineEntity, so any other entity is quietly skipped. Facing lives only in the block
 * state, never in the entity.
 */
package melvelio.mods.geneticscompoundvedition.block.base

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Containers
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DirectionProperty
import net.minecraft.world.phys.BlockHitResult
import net.minecraftforge.network.NetworkHooks

/**
 * A machine block: faces away from the player who placed it, opens its block entity's menu on
 * use, ticks a ProcessingMachineEntity on the server and drops its items when broken.
 */
abstract class MachineBlock : BaseEntityBlock(Properties.of().strength(3.5f).requiresCorrectToolForDrops()) {
    /**
     * The superclass constructor has already built stateDefinition by calling
     * createBlockStateDefinition, so the default can be set here; NORTH applies wherever no
     * placement picks a facing.
     */
    init {
        registerDefaultState(stateDefinition.any().setValue(H_FACING, Direction.NORTH))
    }

    override fun createBlockStateDefinition(builder: StateDefinition.Builder<Block, BlockState>) {
        builder.add(H_FACING)
    }

    /**
     * Placing while looking north gives a machine facing south, toward the player.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState =
        defaultBlockState().setValue(H_FACING, context.horizontalDirection.opposite)

    override fun getRenderShape(state: BlockState): RenderShape = RenderShape.MODEL

    override fun use(state: BlockState, level: Level, pos: BlockPos, player: Player, hand: InteractionHand, hit: BlockHitResult): InteractionResult {
        // Only the server opens the screen; NetworkHooks sends pos along so the client menu can
        // find the same block.
        if (player is ServerPlayer) (level.getBlockEntity(pos) as? MenuProvider)?.let { NetworkHooks.openScreen(player, it, pos) }
        // SUCCESS on the client and CONSUME on the server, so the click stops here on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide)
    }

    override fun onRemove(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // A change of facing keeps the block, so only a real removal drops the contents.
        if (!newState.`is`(this)) (level.getBlockEntity(pos) as? ProcessingMachineEntity)?.let { Containers.dropContents(level, pos, it.container) }
        // super removes the block entity, so the contents must be dropped before this call.
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    /**
     * Clients get no ticker, so energy and progress change only on the server and reach the screen
     * through the menu's data.
     */
    override fun <T : BlockEntity> getTicker(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.isClientSide) null else BlockEntityTicker { _, _, _, machine -> (machine as? ProcessingMachineEntity)?.serverTick() }

    companion object {
        @JvmField
        val H_FACING: DirectionProperty = BlockStateProperties.HORIZONTAL_FACING
    }
}
