/*
 * Tracks how far a plasmid has been filled. The gene id and a point counter are kept in the
 * stack's NBT, and the gene's dnaPointsRequired is the target. getGene resolves the stored id
 * through the current registry access, so it returns null when the id is unknown or no access is
 * set. hasGene only checks that an id is stored. isComplete drives the enchanted glint.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider.Companion.toComponent
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import melvelio.mods.geneticscompoundvedition.util.RegistryAccessUtil
import net.minecraft.ChatFormatting
import net.minecraft.core.Holder
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * A plasmid being filled with one gene's DNA: the gene under ItemNbtUtil.KEY_PLASMID_GENE and the
 * DNA points so far under KEY_PLASMID_POINTS. It is complete at the gene's dnaPointsRequired.
 * Anti-plasmids keep their gene the same way.
 */
class PlasmidItem(properties: Properties) : Item(properties) {

    override fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        val gene = getGene(stack)
        // A stored id that no longer resolves also takes this path, so the stack shows as empty
        // and the points line is skipped.
        if (gene == null) {
            tooltip.add("tooltip.geneticscompoundvedition.anti_plasmid.empty".toComponent().withStyle(ChatFormatting.GRAY))
            return
        }
        tooltip.add("tooltip.geneticscompoundvedition.plasmid.gene".toComponent(Gene.getName(gene)).withStyle(ChatFormatting.GRAY))
        // For example, 4 stored points on a gene needing 10 shows "4/10".
        tooltip.add(Component.literal("${getPoints(stack)}/${gene.value().dnaPointsRequired}").withStyle(ChatFormatting.GRAY))
    }

    override fun isFoil(stack: ItemStack): Boolean = isComplete(stack)

    companion object {
        val DEFAULT_PROPERTIES = Properties().stacksTo(1)

        fun getGene(stack: ItemStack): Holder<Gene>? {
            val id = ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_PLASMID_GENE) ?: return null
            return RegistryAccessUtil.registryAccess?.let { ModGenes.fromResourceLocation(it, id) }
        }

        fun hasGene(stack: ItemStack): Boolean = ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_PLASMID_GENE) != null

        /** Sets the gene and starts its DNA points over at 0. */
        fun setGene(stack: ItemStack, gene: Holder<Gene>) {
            ItemNbtUtil.setResourceLocation(stack, ItemNbtUtil.KEY_PLASMID_GENE, gene.unwrapKey().map { it.location() }.orElse(null))
            // Because of this reset, switching a plasmid to another gene discards the points
            // gathered so far.
            ItemNbtUtil.setInt(stack, ItemNbtUtil.KEY_PLASMID_POINTS, 0)
        }

        fun getPoints(stack: ItemStack): Int = ItemNbtUtil.getInt(stack, ItemNbtUtil.KEY_PLASMID_POINTS)

        fun isComplete(stack: ItemStack): Boolean {
            val gene = getGene(stack) ?: return false
            // The check uses >=, so a count above the requirement still counts as complete.
            return getPoints(stack) >= gene.value().dnaPointsRequired
        }

        // setGene sets the points to 0 first, and the next line raises them to the requirement, so
        // the new stack is already complete.
        fun getCompletedPlasmid(gene: Holder<Gene>): ItemStack = ItemStack(ModItems.PLASMID.get()).also {
            setGene(it, gene)
            ItemNbtUtil.setInt(it, ItemNbtUtil.KEY_PLASMID_POINTS, gene.value().dnaPointsRequired)
        }
    }
}
