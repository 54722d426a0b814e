/*
 * Loads, on each resource reload, the set of gene ids that each gene needs, and answers whether an
 * entity carries all of them. apply replaces the companion map whole. A file without a "requires"
 * array, or with an invalid entry, throws inside runCatching, is logged and skipped, and that gene
 * is left with no requirements.
 */
package melvelio.mods.geneticscompoundvedition.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.gene.Gene
import net.minecraft.core.Holder
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener
import net.minecraft.util.profiling.ProfilerFiller
import net.minecraft.world.entity.LivingEntity

/**
 * Genes an entity must already carry before an injection gives it another:
 * data/<gene namespace>/gene_requirements/<gene path>.json = {"requires": ["<gene id>", ...]}.
 */
class GeneRequirements : SimpleJsonResourceReloadListener(Gson(), "gene_requirements") {

    override fun apply(prepared: Map<ResourceLocation, JsonElement>, manager: ResourceManager, profiler: ProfilerFiller) {
        requirements = prepared.mapNotNull { (geneId, json) ->
            runCatching {
                geneId to json.asJsonObject.getAsJsonArray("requires").map { ResourceLocation(it.asString) }.toSet()
            }.onFailure { LOGGER.error("Skipping gene requirements {}: {}", geneId, it.message) }.getOrNull()
        }.toMap()
    }

    companion object {
        private val LOGGER = LogUtils.getLogger()
        private var requirements: Map<ResourceLocation, Set<ResourceLocation>> = emptyMap()

        /**
         * A holder without a registry key, or a gene with no file, gives an empty set.
         */
        fun getRequirements(gene: Holder<Gene>): Set<ResourceLocation> =
            gene.unwrapKey().map { requirements[it.location()] }.orElse(null) ?: emptySet()

        /**
         * all() on an empty set is true, so a gene without requirements always passes.
         */
        fun hasRequirements(entity: LivingEntity, gene: Holder<Gene>): Boolean =
            getRequirements(gene).all { it in GenesData.get(entity).geneIds }
    }
}
