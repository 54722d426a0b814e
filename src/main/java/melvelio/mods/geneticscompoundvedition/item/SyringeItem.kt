package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.data.EntityGenes
import melvelio.mods.geneticscompoundvedition.data.GeneRequirements
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider.Companion.toComponent
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.components.SpecificEntityItemComponent
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import melvelio.mods.geneticscompoundvedition.util.RegistryAccessUtil
import net.minecraft.ChatFormatting
import net.minecraft.core.Holder
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level

/**
 * A syringe holds one entity's blood (SpecificEntityItemComponent), fresh blood being
 * contaminated until a Blood Purifier cleans it. Genes to give (KEY_GENE_SET) and to take
 * (KEY_ANTIGENE_SET) are added by the machines; a metal syringe's sample of another entity keeps
 * that entity's genes under KEY_SAMPLED_GENE_SET for the Gene Splicer.
 * Held use on oneself: an empty syringe draws the user's blood, a full one injects it back.
 * A metal syringe used on an entity samples its blood, or injects a full syringe into it.
 * Injecting clean blood into the entity it came from applies its genes; contaminated blood poisons.
 */
class SyringeItem(properties: Properties) : Item(properties) {

    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        player.startUsingItem(hand)
        return InteractionResultHolder.consume(player.getItemInHand(hand))
    }

    override fun getUseDuration(stack: ItemStack): Int = USE_TICKS

    override fun getUseAnimation(stack: ItemStack): UseAnim = UseAnim.BOW

    override fun finishUsingItem(stack: ItemStack, level: Level, entity: LivingEntity): ItemStack {
        if (!level.isClientSide) {
            if (hasBlood(stack)) inject(stack, entity) else drawBlood(stack, entity, false)
        }
        return stack
    }

    override fun interactLivingEntity(stack: ItemStack, player: Player, target: LivingEntity, hand: InteractionHand): InteractionResult {
        if (!stack.`is`(ModItems.METAL_SYRINGE.get())) return InteractionResult.PASS
        if (player.level().isClientSide) return InteractionResult.SUCCESS
        val held = player.getItemInHand(hand)
        if (hasBlood(held)) {
            inject(held, target)
        } else {
            drawBlood(held, target, true)
            // Outlined until the player no longer holds the filled syringe (OtherPlayerEvents).
            target.setGlowingTag(true)
            player.persistentData.putUUID(LAST_SAMPLED_KEY, target.uuid)
        }
        return InteractionResult.SUCCESS
    }

    override fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        SpecificEntityItemComponent.getEntityName(stack)?.let { tooltip.add(it.copy().withStyle(ChatFormatting.GRAY)) }
        if (isContaminated(stack)) {
            tooltip.add("tooltip.geneticscompoundvedition.plasmid_injector.contaminated".toComponent().withStyle(ChatFormatting.RED))
        }
        getGenes(stack).forEach {
            tooltip.add("tooltip.geneticscompoundvedition.plasmid.gene".toComponent(Gene.getName(it)).withStyle(ChatFormatting.GRAY))
        }
    }

    companion object {
        val DEFAULT_PROPERTIES = Properties().stacksTo(1)
        const val USE_TICKS = 40
        private const val LAST_SAMPLED_KEY = "geneticscompoundvedition_last_sampled_entity"
        private val STEP_ON_SYRINGE = ResourceKey.create(Registries.DAMAGE_TYPE, OtherUtil.modResource("syringe"))

        fun hasBlood(stack: ItemStack): Boolean = SpecificEntityItemComponent.hasEntity(stack)

        fun isSyringe(stack: ItemStack): Boolean = stack.item is SyringeItem

        fun isBeingUsed(stack: ItemStack, entity: LivingEntity?): Boolean =
            entity != null && entity.isUsingItem && entity.useItem === stack

        /** Damage from stepping on a thrown syringe, blamed on whoever threw it. */
        fun damageSourceStepOnSyringe(level: Level, thrower: LivingEntity?): DamageSource =
            level.damageSources().source(STEP_ON_SYRINGE, null, thrower)

        fun isContaminated(stack: ItemStack): Boolean = ItemNbtUtil.getBoolean(stack, ItemNbtUtil.KEY_CONTAMINATED)

        fun setContaminated(stack: ItemStack, contaminated: Boolean) {
            ItemNbtUtil.setBoolean(stack, ItemNbtUtil.KEY_CONTAMINATED, contaminated)
        }

        fun getGenes(stack: ItemStack): Set<Holder<Gene>> = holders(stack, ItemNbtUtil.KEY_GENE_SET)

        fun getSampledGenes(stack: ItemStack): Set<Holder<Gene>> = holders(stack, ItemNbtUtil.KEY_SAMPLED_GENE_SET)

        fun addGene(stack: ItemStack, gene: Holder<Gene>) {
            val id = gene.unwrapKey().orElse(null)?.location() ?: return
            ItemNbtUtil.setResourceLocationSet(stack, ItemNbtUtil.KEY_GENE_SET, ItemNbtUtil.getResourceLocationSet(stack, ItemNbtUtil.KEY_GENE_SET) + id)
        }

        /** Drops the genes the syringe would give or take. */
        fun clearAddingGenes(stack: ItemStack) {
            ItemNbtUtil.clearKeys(stack, ItemNbtUtil.KEY_GENE_SET, ItemNbtUtil.KEY_ANTIGENE_SET)
        }

        /**
         * Sets whose blood the syringe holds (null empties it). With sampleGenes, the entity's genes
         * (carried ones and those of its type's DNA) are sampled; otherwise the sample is cleared.
         */
        fun setEntity(stack: ItemStack, entity: LivingEntity?, sampleGenes: Boolean = false) {
            if (entity == null) SpecificEntityItemComponent.setEntity(stack, null, null) else SpecificEntityItemComponent.setEntity(stack, entity)
            val sampled: Set<ResourceLocation> = if (entity == null || !sampleGenes) emptySet() else GenesData.get(entity).geneIds +
                EntityGenes.getGeneHolderWeights(entity.type, entity.level().registryAccess()).keys.mapNotNull { it.unwrapKey().orElse(null)?.location() }
            ItemNbtUtil.setResourceLocationSet(stack, ItemNbtUtil.KEY_SAMPLED_GENE_SET, sampled)
        }

        private fun drawBlood(stack: ItemStack, entity: LivingEntity, sampleGenes: Boolean) {
            setEntity(stack, entity, sampleGenes)
            clearAddingGenes(stack)
            setContaminated(stack, true)
        }

        private fun inject(stack: ItemStack, target: LivingEntity) {
            if (isContaminated(stack)) {
                target.addEffect(MobEffectInstance(MobEffects.POISON, 200))
            } else if (SpecificEntityItemComponent.getEntityUuid(stack) == target.uuid) {
                val registries = target.level().registryAccess()
                ItemNbtUtil.getResourceLocationSet(stack, ItemNbtUtil.KEY_ANTIGENE_SET)
                    .forEach { id -> ModGenes.fromResourceLocation(registries, id)?.let { GenesData.removeGene(target, it) } }
                // A gene whose required genes the entity lacks is not taken up.
                getGenes(stack).forEach { if (GeneRequirements.hasRequirements(target, it)) GenesData.addGene(target, it) }
            }
            setEntity(stack, null)
            clearAddingGenes(stack)
        }

        private fun holders(stack: ItemStack, key: String): Set<Holder<Gene>> {
            val registries = RegistryAccessUtil.registryAccess ?: return emptySet()
            return ItemNbtUtil.getResourceLocationSet(stack, key).mapNotNull { ModGenes.fromResourceLocation(registries, it) }.toSet()
        }
    }
}
