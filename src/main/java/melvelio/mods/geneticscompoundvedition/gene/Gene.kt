package melvelio.mods.geneticscompoundvedition.gene

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import java.util.UUID
import net.minecraft.core.Holder
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier

/**
 * One entry of the data-pack gene registry (ModGenes.GENE_REGISTRY_KEY), read from
 * data/<ns>/geneticscompoundvedition/gene/<id>.json. Every field is optional, so `{}` is a gene
 * that needs 10 DNA points on a plasmid and changes no attribute.
 */
class Gene(val dnaPointsRequired: Int, val attributeModifiers: List<AttributeEntry>) {

    /** An attribute change held while the gene is carried; operation is addition, multiply_base or multiply_total. */
    class AttributeEntry(val attribute: String, val amount: Double, val operation: String)

    /**
     * Adds (added = true) or removes this gene's attribute modifiers. Each modifier's UUID comes
     * from its content, so adding twice leaves a single copy.
     */
    fun setAttributeModifiers(entity: LivingEntity, added: Boolean) {
        for (entry in attributeModifiers) {
            val attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(entry.attribute) ?: continue) ?: continue
            val instance = entity.getAttribute(attribute) ?: continue
            val id = UUID.nameUUIDFromBytes("gene:${entry.attribute}:${entry.amount}:${entry.operation}".toByteArray())
            instance.removeModifier(id)
            if (!added) continue
            val operation = AttributeModifier.Operation.values().firstOrNull { it.name.equals(entry.operation, true) }
                ?: AttributeModifier.Operation.ADDITION
            instance.addPermanentModifier(AttributeModifier(id, "Gene modifier", entry.amount, operation))
        }
    }

    companion object {
        private val ATTRIBUTE_ENTRY_CODEC: Codec<AttributeEntry> = RecordCodecBuilder.create { instance ->
            instance.group(
                Codec.STRING.fieldOf("attribute").forGetter(AttributeEntry::attribute),
                Codec.DOUBLE.fieldOf("amount").forGetter(AttributeEntry::amount),
                Codec.STRING.optionalFieldOf("operation", "addition").forGetter(AttributeEntry::operation)
            ).apply(instance) { attribute, amount, operation -> AttributeEntry(attribute, amount, operation) }
        }

        @JvmField
        val DIRECT_CODEC: Codec<Gene> = RecordCodecBuilder.create { instance ->
            instance.group(
                Codec.INT.optionalFieldOf("dna_points_required", 10).forGetter(Gene::dnaPointsRequired),
                ATTRIBUTE_ENTRY_CODEC.listOf().optionalFieldOf("attribute_modifiers", emptyList()).forGetter(Gene::attributeModifiers)
            ).apply(instance) { points, modifiers -> Gene(points, modifiers) }
        }

        // Same JVM signature as the extension below, hence its own JVM name.
        @JvmName("nameOf")
        fun getName(holder: Holder<Gene>): MutableComponent = holder.getName()

        /** The translatable name gene.<namespace>.<path>; a holder without a key reads "Unknown gene". */
        fun Holder<Gene>.getName(): MutableComponent = unwrapKey()
            .map { Component.translatable("gene.${it.location().namespace}.${it.location().path}") }
            .orElse(Component.literal("Unknown gene"))

        fun isGene(holder: Holder<Gene>?, key: ResourceKey<Gene>): Boolean = holder != null && holder.`is`(key)

        fun isGene(holder: Holder<Gene>, other: Holder<Gene>): Boolean =
            holder == other || (holder.unwrapKey().isPresent && holder.unwrapKey() == other.unwrapKey())
    }
}
