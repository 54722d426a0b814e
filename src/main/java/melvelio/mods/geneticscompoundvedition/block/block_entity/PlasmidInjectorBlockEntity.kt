/*
 * Uses up a plasmid to write its gene id into a blood-filled syringe: into the gene set for a
 * plasmid, or the anti-gene set for an anti-plasmid. The geneOf method decides which stacks count
 * and which id they carry, and setKey picks the set. The hasRecipe method refuses a syringe that
 * has no blood, is contaminated or already lists the gene, so no plasmid is spent on a duplicate.
 * The craftItem method checks hasRecipe again first, which means geneOf is known to be non-null
 * where it is asserted.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.datagen.tag.ModItemTagsProvider
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.menu.plasmid_injector.PlasmidInjectorMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/**
 * Uses up the complete plasmid (or the anti-plasmid) in slot 0 to add its gene to the genes the
 * clean blood syringe in slot 1 gives (or to the genes it takes away).
 */
class PlasmidInjectorBlockEntity(pos: BlockPos, blockState: BlockState) : ProcessingMachineEntity(ModBlockEntityTypes.PLASMID_INJECTOR.get(), pos, blockState) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, 3) {
        override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = when (slot) {
            // Only stacks from which geneOf can read a gene id may be inserted.
            PLASMID_SLOT -> geneOf(stack) != null
            // Blood isn't needed to insert a syringe, only to craft. A syringe without blood just
            // waits in its slot.
            SYRINGE_SLOT -> stack.`is`(ModItemTagsProvider.SYRINGES) && !SyringeItem.isContaminated(stack)
            OVERCLOCK_SLOT -> stack.`is`(ModItems.OVERCLOCKER.get())
            else -> false
        }
    }

    override fun hasRecipe(): Boolean {
        val plasmid = container.getItem(PLASMID_SLOT)
        val syringe = container.getItem(SYRINGE_SLOT)
        val gene = geneOf(plasmid) ?: return false
        if (!syringe.`is`(ModItemTagsProvider.SYRINGES) || !SyringeItem.hasBlood(syringe) || SyringeItem.isContaminated(syringe)) return false
        // The duplicate check looks only at the set this plasmid targets. A gene already in the
        // gene set can still be added to the anti-gene set.
        return gene !in ItemNbtUtil.getResourceLocationSet(syringe, setKey(plasmid))
    }

    override fun craftItem() {
        if (!hasRecipe()) return
        val plasmid = container.getItem(PLASMID_SLOT)
        val syringe = container.getItem(SYRINGE_SLOT)
        val key = setKey(plasmid)
        // The stored set is read, the id is added, and the whole set is written back.
        ItemNbtUtil.setResourceLocationSet(syringe, key, ItemNbtUtil.getResourceLocationSet(syringe, key) + geneOf(plasmid)!!)
        container.removeItem(PLASMID_SLOT, 1)
    }

    /** The gene id of a complete plasmid or of an anti-plasmid that has one. */
    private fun geneOf(stack: ItemStack): ResourceLocation? {
        // An anti-plasmid counts whatever its point state, but it still gives null when it has no
        // gene id.
        val isInput = (stack.`is`(ModItems.PLASMID.get()) && PlasmidItem.isComplete(stack)) || stack.`is`(ModItems.ANTI_PLASMID.get())
        return if (isInput) ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_PLASMID_GENE) else null
    }

    private fun setKey(plasmid: ItemStack): String =
        if (plasmid.`is`(ModItems.ANTI_PLASMID.get())) ItemNbtUtil.KEY_ANTIGENE_SET else ItemNbtUtil.KEY_GENE_SET

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        PlasmidInjectorMenu(containerId, playerInventory, container, containerData)

    companion object {
        const val PLASMID_SLOT = 0
        const val SYRINGE_SLOT = 1
    }
}
