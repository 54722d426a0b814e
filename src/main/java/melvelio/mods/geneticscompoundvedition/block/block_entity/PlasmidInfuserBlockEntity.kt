/*
 * Fills a plasmid with DNA points from helices that already carry a gene, using up one helix per
 * craft. Every path scores through pointsFor: hasRecipe runs it to decide whether to work, and
 * craftItem runs it again before changing anything. On the first fill, craftItem gives the plasmid
 * the helix's gene, then stores the new point total capped at that gene's requirement.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser.PlasmidInfuserMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/**
 * Fills the plasmid in slot 1 with DNA points from the decrypted helices in slot 0, one helix
 * per craft: the first gene given to an empty plasmid and a matching gene add 2 points, the basic
 * gene 1, any other gene none. The plasmid is complete at its gene's dnaPointsRequired.
 */
class PlasmidInfuserBlockEntity(pos: BlockPos, blockState: BlockState) : ProcessingMachineEntity(ModBlockEntityTypes.PLASMID_INFUSER.get(), pos, blockState) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, 3) {
        override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = when (slot) {
            // Only helices that already have a gene can go in, which means decrypted ones.
            HELIX_SLOT -> stack.`is`(ModItems.DNA_HELIX.get()) && DnaHelixItem.hasGene(stack)
            PLASMID_SLOT -> stack.`is`(ModItems.PLASMID.get())
            OVERCLOCK_SLOT -> stack.`is`(ModItems.OVERCLOCKER.get())
            else -> false
        }
    }

    /**
     * A score of zero stops the machine. A helix that doesn't match, or a complete plasmid, is
     * then left alone instead of being used up.
     */
    override fun hasRecipe(): Boolean = pointsFor(container.getItem(HELIX_SLOT), container.getItem(PLASMID_SLOT)) > 0

    override fun craftItem() {
        val helix = container.getItem(HELIX_SLOT)
        val plasmid = container.getItem(PLASMID_SLOT)
        val points = pointsFor(helix, plasmid)
        val gene = DnaHelixItem.getGeneHolder(helix) ?: return
        // The score and gene are checked again here, so a craft that no longer applies changes
        // nothing and uses up no helix.
        if (points <= 0) return
        // An empty plasmid takes the helix's gene. A basic helix never gets this far with an empty
        // plasmid, because pointsFor gives it 0.
        if (!PlasmidItem.hasGene(plasmid)) PlasmidItem.setGene(plasmid, gene)
        // If the plasmid's gene can't be read, the method returns before writing points or
        // removing the helix.
        val required = PlasmidItem.getGene(plasmid)?.value()?.dnaPointsRequired ?: return
        // A gene that needs 5 points, with the plasmid at 4 and a matching helix adding 2, stores
        // min(5, 6) = 5.
        ItemNbtUtil.setInt(plasmid, ItemNbtUtil.KEY_PLASMID_POINTS, minOf(required, PlasmidItem.getPoints(plasmid) + points))
        container.removeItem(HELIX_SLOT, 1)
    }

    private fun pointsFor(helix: ItemStack, plasmid: ItemStack): Int {
        if (!helix.`is`(ModItems.DNA_HELIX.get()) || !plasmid.`is`(ModItems.PLASMID.get()) || PlasmidItem.isComplete(plasmid)) return 0
        val gene = DnaHelixItem.getGeneHolder(helix) ?: return 0
        val isBasic = Gene.isGene(gene, ModGenes.BASIC)
        // The basic gene can't start a plasmid, so an empty plasmid accepts only a non-basic gene.
        if (!PlasmidItem.hasGene(plasmid)) return if (isBasic) 0 else MATCHING_POINTS
        val plasmidGene = PlasmidItem.getGene(plasmid) ?: return 0
        return when {
            // The basic check comes first, so a basic helix scores 1 even against a plasmid whose
            // gene is basic.
            isBasic -> BASIC_POINTS
            Gene.isGene(gene, plasmidGene) -> MATCHING_POINTS
            else -> 0
        }
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        PlasmidInfuserMenu(containerId, playerInventory, container, containerData)

    companion object {
        const val HELIX_SLOT = 0
        const val PLASMID_SLOT = 1
        const val BASIC_POINTS = 1
        const val MATCHING_POINTS = 2
    }
}
