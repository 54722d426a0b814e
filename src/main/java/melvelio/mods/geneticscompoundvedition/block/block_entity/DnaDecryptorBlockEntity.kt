/*
 * Gives an encrypted DNA helix a gene drawn at random, weighted by the gene data of the helix's
 * entity type. The isInput method admits only helices that have an entity and no gene yet. The
 * result method gives a one-count copy with no gene, and craftItem later draws the gene onto a
 * fresh copy and removes one input. Both paths go through geneWeights, so a helix for which no
 * gene can be found has no result and is never crafted.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.InputOutputMachineEntity
import melvelio.mods.geneticscompoundvedition.data.EntityGenes
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.menu.dna_decryptor.DnaDecryptorMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/**
 * Reveals the gene of an encrypted DNA helix: one of its entity's genes drawn by their weights,
 * or the basic gene for an entity without gene data. Decrypted helices rarely stack, so the
 * output slot must be empty.
 */
class DnaDecryptorBlockEntity(pos: BlockPos, blockState: BlockState) : InputOutputMachineEntity(ModBlockEntityTypes.DNA_DECRYPTOR.get(), pos, blockState) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    override fun isInput(stack: ItemStack): Boolean =
        stack.`is`(ModItems.DNA_HELIX.get()) && EntityDnaItem.hasEntity(stack) && !DnaHelixItem.hasGene(stack)

    // The helix as it goes in, for the room check; its gene is drawn when crafting.
    override fun result(input: ItemStack): ItemStack? = if (geneWeights(input).isEmpty()) null else input.copyWithCount(1)

    override fun craftItem() {
        val input = container.getItem(INPUT_SLOT)
        val weights = geneWeights(input)
        // Without a level there is no random source and no registry, so nothing is crafted.
        val random = level?.random ?: return
        // This guard keeps nextInt from getting a bound of zero, which would throw.
        if (weights.isEmpty()) return
        // With weights {A: 3, B: 1} the roll is 0..3. A roll of 2 becomes -1 after A, so A is
        // picked. A roll of 3 becomes 0 after A and -1 after B, so B is picked. A therefore wins 3
        // times in 4.
        var roll = random.nextInt(weights.values.sum())
        val gene = weights.entries.first { roll -= it.value; roll < 0 }.key
        // The output is added before the input is removed, so the copy is taken from a helix that
        // is still in the slot.
        addToOutput(DnaHelixItem.setGeneHolder(input.copyWithCount(1), gene))
        container.removeItem(INPUT_SLOT, 1)
    }

    private fun geneWeights(helix: ItemStack): Map<Holder<Gene>, Int> {
        val registries = level?.registryAccess() ?: return emptyMap()
        val type = EntityDnaItem.getEntityType(helix) ?: return emptyMap()
        // Zero and negative weights are dropped, so they can never be drawn and the sum in
        // craftItem stays above zero.
        val weights = EntityGenes.getGeneHolderWeights(type, registries).filterValues { it > 0 }
        if (weights.isNotEmpty()) return weights
        val basic = ModGenes.getBasicHolderOrNull(registries)
        if (basic == null) ModGenes.warnMissingBasicOnce("decrypting DNA")
        // The basic gene stands alone with weight 1, so it is always drawn. If it is missing from
        // the registry, the map is empty and the helix has no result.
        return basic?.let { mapOf(it to 1) } ?: emptyMap()
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        DnaDecryptorMenu(containerId, playerInventory, container, containerData)
}
