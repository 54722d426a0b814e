/*
 * Machine that turns organic matter tagged with an entity into a cell, one per finished craft,
 * through the input and output slots of InputOutputMachineEntity.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.InputOutputMachineEntity
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.menu.cell_analyzer.CellAnalyzerMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/** Organic matter of an entity becomes a cell of that entity. */
class CellAnalyzerBlockEntity(pos: BlockPos, blockState: BlockState) : InputOutputMachineEntity(ModBlockEntityTypes.CELL_ANALYZER.get(), pos, blockState) {
    /**
     * 20 per tick over the default 200 progress comes to about 4,000 energy per cell.
     */
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    /**
     * A full store of 20,000 covers five cells; energy arrives at most 256 per call.
     */
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    /**
     * Matter without an entity is refused by the input slot and never processed.
     */
    override fun isInput(stack: ItemStack): Boolean = stack.`is`(ModItems.ORGANIC_MATTER.get()) && EntityDnaItem.hasEntity(stack)

    // The cell keeps all of the matter's data: the entity type and, for a player, whose it was.
    override fun result(input: ItemStack): ItemStack = ItemStack(ModItems.CELL.get()).also { it.tag = input.tag?.copy() }

    /**
     * The menu reads this machine's container and containerData, so its slots and bars show the
     * live state.
     */
    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        CellAnalyzerMenu(containerId, playerInventory, container, containerData)
}
