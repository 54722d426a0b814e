/*
 * Stores an entity type on a stack as a registry id and reads it back, and lists that type and any
 * helix gene in the tooltip. setEntityType writes the id from BuiltInRegistries.ENTITY_TYPE, and
 * getEntityType maps it back. The factory methods make a new stack and stamp the type on it.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider.Companion.toComponent
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.ChatFormatting
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * An item made from one entity type's DNA (organic matter, cell, DNA helix, GMO cell). The type
 * is kept under ItemNbtUtil.KEY_ENTITY_TYPE; the helpers also serve other stacks, such as potions.
 */
open class EntityDnaItem(properties: Properties) : Item(properties) {

    /**
     * The gene line is read through DnaHelixItem.getGeneHolder, so any subclass stack, such as a
     * GMO cell, shows it once a gene id is stored and resolves.
     */
    override fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        getEntityType(stack)?.let { tooltip.add(it.description.copy().withStyle(ChatFormatting.GRAY)) }
        DnaHelixItem.getGeneHolder(stack)?.let {
            tooltip.add("tooltip.geneticscompoundvedition.plasmid.gene".toComponent(Gene.getName(it)).withStyle(ChatFormatting.GRAY))
        }
    }

    companion object {
        /**
         * getOptional with orElse(null) makes an unregistered id yield null rather than the
         * registry's default type, so hasEntity is false for it.
         */
        fun getEntityType(stack: ItemStack): EntityType<*>? =
            ItemNbtUtil.getResourceLocation(stack, ItemNbtUtil.KEY_ENTITY_TYPE)?.let { BuiltInRegistries.ENTITY_TYPE.getOptional(it).orElse(null) }

        fun setEntityType(stack: ItemStack, type: EntityType<*>) {
            ItemNbtUtil.setResourceLocation(stack, ItemNbtUtil.KEY_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE.getKey(type))
        }

        fun hasEntity(stack: ItemStack): Boolean = getEntityType(stack) != null

        fun getOrganicStack(type: EntityType<*>): ItemStack = ItemStack(ModItems.ORGANIC_MATTER.get()).also { setEntityType(it, type) }

        fun getCell(type: EntityType<*>): ItemStack = ItemStack(ModItems.CELL.get()).also { setEntityType(it, type) }
    }
}
