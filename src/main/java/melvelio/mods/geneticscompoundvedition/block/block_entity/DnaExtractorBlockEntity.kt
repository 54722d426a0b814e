/*
 * Turns a cell or GMO cell that names an entity into a single DNA helix for that entity. The
 * isInput and result methods both depend on the cell having an entity. The result method copies
 * the cell's gene id onto the helix under the same key when there is one. A helix from a plain
 * cell therefore comes out without a gene, which makes it an input for the decryptor, while a GMO
 * cell's helix skips that step.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.InputOutputMachineEntity
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.menu.dna_extractor.DnaExtractorMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/**
 * A cell becomes an encrypted DNA helix of its entity. A GMO cell's helix already carries the
 * cell's gene.
 */
class DnaExtractorBlockEntity(pos: BlockPos, blockState: BlockState) : InputOutputMachineEntity(ModBlockEntityTypes.DNA_EXTRACTOR.get(), pos, blockState) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    override fun isInput(stack: ItemStack): Boolean =
        (stack.`is`(ModItems.CELL.get()) || stack.`is`(ModItems.GMO_CELL.get())) && EntityDnaItem.hasEntity(stack)

    override fun result(input: ItemStack): ItemStack? {
        // The result is null when the entity type can't be read, even if hasEntity let the stack
        // in.
        val type = EntityDnaItem.getEntityType(input) ?: return null
        return ItemStack(ModItems.DNA_HELIX.get()).also { helix ->
            EntityDnaItem.setEntityType(helix, type)
            // The id is copied as a raw resource location and is not looked up in the gene
            // registry. A cell without a gene leaves the helix without one.
            ItemNbtUtil.getResourceLocation(input, ItemNbtUtil.KEY_GENE)?.let { ItemNbtUtil.setResourceLocation(helix, ItemNbtUtil.KEY_GENE, it) }
        }
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        DnaExtractorMenu(containerId, playerInventory, container, containerData)
}
