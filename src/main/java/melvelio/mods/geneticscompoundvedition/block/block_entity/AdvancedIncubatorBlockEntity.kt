package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.item.DnaHelixItem
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.GmoCell
import melvelio.mods.geneticscompoundvedition.menu.advanced_incubator.AdvancedIncubatorMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModPotions
import net.minecraft.core.BlockPos
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState

/**
 * An incubator that also makes GMO cells: a decrypted DNA helix on top of a Cell Growth potion
 * that holds an entity gives a GMO cell of that entity, carrying the helix's gene by chance
 * (geneChance of the chorus fruit in slot 5, one of which each such brew uses up) and the basic
 * gene otherwise.
 */
class AdvancedIncubatorBlockEntity(pos: BlockPos, blockState: BlockState) :
    IncubatorBlockEntity(ModBlockEntityTypes.ADVANCED_INCUBATOR.get(), pos, blockState, CHORUS_SLOT_INDEX + 1) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 40_000
    override val energyTransferRate: Int = 512

    override fun acceptsExtra(slot: Int, stack: ItemStack): Boolean = slot == CHORUS_SLOT_INDEX && stack.`is`(Items.CHORUS_FRUIT)

    override fun brew(top: ItemStack, bottom: ItemStack, level: Level, random: RandomSource?): ItemStack? {
        val isGmoBrew = top.`is`(ModItems.DNA_HELIX.get()) && PotionUtils.getPotion(bottom) == ModPotions.CELL_GROWTH.get()
        if (!isGmoBrew) return super.brew(top, bottom, level, random)
        val type = EntityDnaItem.getEntityType(bottom) ?: return null
        val gene = DnaHelixItem.getGeneHolder(top) ?: return null
        val chorus = container.getItem(CHORUS_SLOT_INDEX)
        val keepsGene = random == null || random.nextDouble() < geneChance(chorus.count)
        if (random != null) chorus.shrink(1)
        val cellGene = if (keepsGene) gene else ModGenes.getBasicHolderOrNull(level.registryAccess()) ?: gene
        return ItemStack(ModItems.GMO_CELL.get()).also { GmoCell.setDetails(it, type, cellGene) }
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        AdvancedIncubatorMenu(containerId, playerInventory, container, containerData)

    companion object {
        const val CHORUS_SLOT_INDEX = 5
        const val BASE_GENE_CHANCE = 0.5
        const val CHORUS_GENE_CHANCE = 0.1

        /** Chance that a GMO cell keeps the helix's gene with this many chorus fruit in the machine. */
        fun geneChance(chorusFruit: Int): Double = (BASE_GENE_CHANCE + CHORUS_GENE_CHANCE * chorusFruit).coerceAtMost(1.0)
    }
}
