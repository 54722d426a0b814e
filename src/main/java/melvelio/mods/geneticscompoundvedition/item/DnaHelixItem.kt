package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import melvelio.mods.geneticscompoundvedition.util.RegistryAccessUtil
import net.minecraft.core.Holder
import net.minecraft.world.item.ItemStack

/**
 * A DNA helix: an entity's DNA that, once decrypted, names one gene (ItemNbtUtil.KEY_GENE).
 */
class DnaHelixItem(properties: Properties) : EntityDnaItem(properties) {
    companion object {
        /** Null without a gene, or when the gene is not in the registry. */
        fun getGeneHolder(stack: ItemStack): Holder<Gene>? {
            val id = ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_GENE) ?: return null
            return RegistryAccessUtil.registryAccess?.let { ModGenes.fromResourceLocation(it, id) }
        }

        fun hasGene(stack: ItemStack): Boolean = ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_GENE) != null

        fun setGeneHolder(stack: ItemStack, gene: Holder<Gene>): ItemStack {
            ItemNbtUtil.setResourceLocation(stack, ItemNbtUtil.KEY_GENE, gene.unwrapKey().map { it.location() }.orElse(null))
            return stack
        }
    }
}
