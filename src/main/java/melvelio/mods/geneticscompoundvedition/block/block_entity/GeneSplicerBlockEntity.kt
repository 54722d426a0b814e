/*
 * Runs a gene-splicing machine that copies genes from a blood-filled syringe in the input slot
 * into a syringe in the output slot, using up a stack of gene-free DNA helix as catalyst.
 * hasRecipe allows an operation only when the slot contents and config thresholds fit and the
 * input offers a gene the output lacks. craftItem checks this again, takes the whole catalyst and
 * rolls a success chance that grows with the catalyst count. On success one or two missing genes
 * are added to the output; on failure the input is contaminated and the output is handled by the
 * configured failure behavior. getAvailableInputGenes supplies the gene set to both methods, so
 * they agree on what can be moved.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.item.components.SpecificEntityItemComponent
import melvelio.mods.geneticscompoundvedition.menu.gene_splicer.GeneSplicerMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import java.util.function.IntSupplier

class GeneSplicerBlockEntity(
    pos: BlockPos, blockState: BlockState
) : ProcessingMachineEntity(ModBlockEntityTypes.GENE_SPLICER.get(), pos, blockState) {

    override val maxEnergy: Int = 60_000
    override val energyTransferRate: Int = 256

    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 32 }

    override val container = object : ImprovedSimpleContainer(this, INVENTORY_SIZE) {
        // Decides per slot which stacks the container accepts; indices not in the companion's list
        // accept nothing. The rules match those in hasRecipe, so a stack placed here passes the
        // same item checks later.
        override fun m_7013_(slot: Int, stack: ItemStack): Boolean {
            return when (slot) {
                INPUT_SLOT_INDEX -> SyringeItem.hasBlood(stack)
                OUTPUT_SLOT_INDEX -> SyringeItem.hasBlood(stack) && !SyringeItem.isContaminated(stack)
                OVERCLOCK_SLOT_INDEX -> stack.m_150930_(ModItems.OVERCLOCKER.get())
                CATALYST_SLOT_INDEX -> stack.m_150930_(ModItems.DNA_HELIX.get()) && !DnaHelixItem.hasGene(stack)
                else -> false
            }
        }
    }

    init {
        setMaxProgress(400)
    }

    override fun hasRecipe(): Boolean {
        val inputStack = itemHandler.getStackInSlot(INPUT_SLOT_INDEX)
        val outputStack = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        val catalystStack = itemHandler.getStackInSlot(CATALYST_SLOT_INDEX)

        // Check if all slots are filled
        if (inputStack.m_41619_() || outputStack.m_41619_() || catalystStack.m_41619_()) return false

        // Check if we have at least the minimum threshold of DNA helix
        val oneGeneThreshold = ServerConfig.CONFIG.geneSplicerOneGeneThreshold.get()
        // The same count also drives the success chance in craftItem, so this threshold is the
        // smallest stack that can ever run.
        if (catalystStack.m_41613_() < oneGeneThreshold) return false

        // Input slot must have blood
        if (!SyringeItem.hasBlood(inputStack)) return false

        // Output slot must contain a valid syringe (blood and not contaminated)
        if (!SyringeItem.hasBlood(outputStack) || SyringeItem.isContaminated(outputStack)) return false

        // Catalyst must be DNA helix without gene
        if (!catalystStack.m_150930_(ModItems.DNA_HELIX.get()) || DnaHelixItem.hasGene(catalystStack)) return false

        // Check if input syringe has any genes available for transfer
        val inputGenes = getAvailableInputGenes(inputStack)

        // An input whose genes are all blacklisted counts as having nothing to transfer.
        if (inputGenes.isEmpty()) return false

        // Check if output syringe can accept any new genes
        val outputGenes = SyringeItem.getGenes(outputStack)
        // Set difference: input {A, B} against output {A} leaves {B}, so the recipe holds; against
        // output {A, B} it is empty and the machine idles.
        val newGenes = inputGenes - outputGenes

        return newGenes.isNotEmpty()
    }

    override fun craftItem() {
        if (!hasRecipe()) return

        val inputStack = itemHandler.getStackInSlot(INPUT_SLOT_INDEX)
        val outputStack = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        val catalystStack = itemHandler.getStackInSlot(CATALYST_SLOT_INDEX)

        // Calculate success chance based on DNA helix stack size
        // Linear scaling up to configured max DNA count
        val catalystCount = catalystStack.m_41613_()
        // Clamping to at least 1 avoids dividing by zero or by a negative value when the config is
        // set that low.
        val maxDna = ServerConfig.CONFIG.geneSplicerSuccessMaxDna.get().toDouble().coerceAtLeast(1.0)
        // Example: 32 helices with maxDna 64 give 0.5; 128 helices would give 2.0, clamped to 1.0
        // for a certain success.
        val baseChance = (catalystCount / maxDna).coerceIn(0.0, 1.0)
        // This mirrors the fallback in getAvailableInputGenes, which uses sampled genes only when
        // the input has no validated genes.
        val usesSampledGenes = SyringeItem.getGenes(inputStack).isEmpty() && SyringeItem.getSampledGenes(inputStack).isNotEmpty()
        val sampledCap = ServerConfig.CONFIG.geneSplicerSampledMultiplier.get().toDouble().coerceIn(0.0, 1.0)
        // Whenever the genes are taken from the sampled set, the cap applies: a base chance of 0.8
        // with a cap of 0.5 yields 0.5.
        val successChance = if (usesSampledGenes) minOf(baseChance, sampledCap) else baseChance

        // Returning here happens before the catalyst is extracted, so nothing is consumed when
        // there is no level or random source.
        val level = this.f_58857_ ?: return
        val random = level.f_46441_ ?: return
        val randomValue = random.m_188500_()

        // Always consume the whole catalyst stack
        itemHandler.extractItem(CATALYST_SLOT_INDEX, catalystStack.m_41613_(), false)

        // Check if success
        if (randomValue <= successChance) {
            // Success! Copy the entity onto an empty output, then transfer genes
            if (!SyringeItem.hasBlood(outputStack)) {
                val entityUuid = SpecificEntityItemComponent.getEntityUuid(inputStack)
                val entityName = SpecificEntityItemComponent.getEntityName(inputStack)
                if (entityUuid != null) {
                    SpecificEntityItemComponent.setEntity(outputStack, entityUuid, entityName)
                    SyringeItem.setContaminated(outputStack, false)
                }
            }

            val inputGenes = getAvailableInputGenes(inputStack)
            val outputGenes = SyringeItem.getGenes(outputStack)
            // A mutable copy lets removeAt take each pick out of the pool, so the second pick can
            // never repeat the first.
            val availableGenes = (inputGenes - outputGenes).toMutableList()

            if (availableGenes.isNotEmpty()) {
                // Determine how many genes to transfer
                val genesToTransfer = mutableListOf<Holder<Gene>>()

                // Always transfer at least one gene
                genesToTransfer.add(availableGenes.removeAt(random.m_188503_(availableGenes.size)))

                // Calculate chance for second gene
                val twoGeneThreshold = ServerConfig.CONFIG.geneSplicerTwoGeneThreshold.get()
                // The 0.5 roll only happens once the count reaches the two-gene threshold, so
                // below it at most one gene moves and the coin flip is never drawn.
                val allowSecond = catalystCount >= twoGeneThreshold && random.m_188501_() < 0.5f
                if (allowSecond && availableGenes.isNotEmpty()) {
                    genesToTransfer.add(availableGenes.removeAt(random.m_188503_(availableGenes.size)))
                }

                // Transfer all selected genes
                for (geneEntry in genesToTransfer) {
                    SyringeItem.addGene(outputStack, geneEntry)
                }
            }
        } else {
            // The input is marked contaminated on every failure, whatever the failure behavior
            // setting.
            SyringeItem.setContaminated(inputStack, true)

            val failureBehavior = ServerConfig.CONFIG.geneSplicerFailureBehavior.get()
            // Any value other than 1, 2 or 3 leaves the output syringe unchanged.
            when (failureBehavior) {
                1 -> { // Consume output
                    itemHandler.extractItem(OUTPUT_SLOT_INDEX, outputStack.m_41613_(), false)
                }
                2 -> { // Reset output of all data
                    // Resetting removes the entity and contamination and clears added genes, so
                    // the output no longer carries blood and fails the output-slot rule until
                    // refilled.
                    SyringeItem.setEntity(outputStack, null, false)
                    SyringeItem.setContaminated(outputStack, false)
                    SyringeItem.clearAddingGenes(outputStack)
                }
                3 -> { // Contaminate output
                    SyringeItem.setContaminated(outputStack, true)
                }
            }
        }
    }

    /**
     * Validated genes take priority; sampled genes are used only as a fallback when none are
     * validated. Blacklisted genes are filtered from either source.
     */
    private fun getAvailableInputGenes(inputStack: ItemStack): Set<Holder<Gene>> {
        val validGenes = SyringeItem.getGenes(inputStack)
        val sourceGenes = if (validGenes.isEmpty()) SyringeItem.getSampledGenes(inputStack) else validGenes
        return sourceGenes
            .filterNot { ModGenes.isBlacklisted(it) }
            .toSet()
    }

    /**
     * The menu gets this entity's own container and containerData, so its slots and progress
     * display reflect this machine directly.
     */
    override fun m_7208_(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu {
        return GeneSplicerMenu(
            containerId,
            playerInventory,
            container,
            containerData
        )
    }

    companion object {
        /**
         * These indices are shared by the slot rules, hasRecipe, craftItem and the menu;
         * INVENTORY_SIZE must stay above the largest index.
         */
        const val INVENTORY_SIZE = 4
        const val INPUT_SLOT_INDEX = 0
        const val OUTPUT_SLOT_INDEX = 1
        const val OVERCLOCK_SLOT_INDEX = 2
        const val CATALYST_SLOT_INDEX = 3
    }
}
