/*
 * Defines an item whose tooltip names the gene it carries. It reads the gene through
 * PlasmidItem.getGene, so it uses the same stored gene data as the plasmid item. Apart from
 * DEFAULT_PROPERTIES, its only override is m_7373_.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider.Companion.toComponent
import melvelio.mods.geneticscompoundvedition.gene.Gene

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

class AntiPlasmidItem(properties: Properties) : Item(properties) {
    companion object {
        val DEFAULT_PROPERTIES = Properties().m_41487_(1)
    }

    override fun m_7373_(
        pStack: ItemStack,
        pLevel: Level?,
        pTooltipComponents: MutableList<Component>,
        pTooltipFlag: TooltipFlag
    ) {
        // A null holder means no gene is stored, and the tooltip then shows the anti_plasmid.empty
        // line instead of a name.
        val geneHolder = PlasmidItem.getGene(pStack)
        if(geneHolder == null){
            val component = "tooltip.geneticscompoundvedition.anti_plasmid.empty".toComponent().m_130940_(ChatFormatting.GRAY)
            pTooltipComponents.add(component)
        }else{
            // Reuses the plasmid's gene tooltip key and fills its argument with Gene.getName, so
            // both items word the gene line the same way.
            val component = "tooltip.geneticscompoundvedition.plasmid.gene".toComponent(Gene.getName(geneHolder)).m_130940_(ChatFormatting.GRAY)
            pTooltipComponents.add(component)
        }
    }
}
