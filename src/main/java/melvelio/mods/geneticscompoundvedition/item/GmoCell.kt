package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.gene.Gene
import net.minecraft.core.Holder
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack

/**
 * A cell of one entity type carrying one gene, stored as on a DNA helix.
 */
class GmoCell(properties: Properties) : EntityDnaItem(properties) {
    companion object {
        fun setDetails(stack: ItemStack, type: EntityType<*>, gene: Holder<Gene>) {
            EntityDnaItem.setEntityType(stack, type)
            DnaHelixItem.setGeneHolder(stack, gene)
        }
    }
}
