/*
 * Loads per-entity gene weight tables from JSON on each resource reload and serves them by entity
 * type. apply replaces the whole companion map at once, so data from earlier reloads is dropped. A
 * file that fails to parse is logged and skipped, and the rest of the reload goes on.
 */
package melvelio.mods.geneticscompoundvedition.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.core.Holder
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener
import net.minecraft.util.GsonHelper
import net.minecraft.util.profiling.ProfilerFiller
import net.minecraft.world.entity.EntityType

/**
 * The genes found in each entity type's DNA, with their weights:
 * data/<entity namespace>/entity_genes/<entity path>.json = {"genes": {"<gene id>": <weight>, ...}}.
 */
class EntityGenes : SimpleJsonResourceReloadListener(Gson(), "entity_genes") {

    /**
     * entityId is the file's path under entity_genes without .json, with the data namespace as its
     * namespace.
     */
    override fun apply(prepared: Map<ResourceLocation, JsonElement>, manager: ResourceManager, profiler: ProfilerFiller) {
        weights = prepared.mapNotNull { (entityId, json) ->
            runCatching {
                // A missing "genes" object, a non-numeric weight or an invalid gene id throws, and
                // runCatching then skips the whole file.
                entityId to GsonHelper.getAsJsonObject(json.asJsonObject, "genes").entrySet()
                    .associate { ResourceLocation(it.key) to it.value.asInt }
            }.onFailure { LOGGER.error("Skipping entity genes {}: {}", entityId, it.message) }.getOrNull()
        }.toMap()
    }

    companion object {
        private val LOGGER = LogUtils.getLogger()
        /**
         * Static, so every caller sees the map from the latest reload.
         */
        private var weights: Map<ResourceLocation, Map<ResourceLocation, Int>> = emptyMap()

        /** Empty for a type without data; genes missing from the registry are left out. */
        fun getGeneHolderWeights(type: EntityType<*>, registries: RegistryAccess): Map<Holder<Gene>, Int> {
            val geneWeights = weights[BuiltInRegistries.ENTITY_TYPE.getKey(type)] ?: return emptyMap()
            // Gene ids are resolved against the given registries at each call, not at load time.
            return geneWeights.mapNotNull { (id, weight) -> ModGenes.fromResourceLocation(registries, id)?.let { it to weight } }.toMap()
        }
    }
}
