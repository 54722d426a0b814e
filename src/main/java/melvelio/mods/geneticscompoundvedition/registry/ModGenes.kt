package melvelio.mods.geneticscompoundvedition.registry

import com.mojang.logging.LogUtils
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.Holder
import net.minecraft.core.Registry
import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation

/**
 * The gene registry is a data-pack registry, so genes are known only through a RegistryAccess.
 * The keys below are the genes the code acts on; each has a JSON entry under
 * data/geneticscompoundvedition/geneticscompoundvedition/gene/.
 */
object ModGenes {
    private val LOGGER = LogUtils.getLogger()

    @JvmField
    val GENE_REGISTRY_KEY: ResourceKey<Registry<Gene>> = ResourceKey.createRegistryKey(OtherUtil.modResource("gene"))

    @JvmField val BASIC = key("basic")
    @JvmField val DRAGONS_BREATH = key("dragons_breath")
    @JvmField val EMERALD_HEART = key("emerald_heart")
    @JvmField val FAST_EATER = key("fast_eater")
    @JvmField val FAST_POLLINATOR = key("fast_pollinator")
    @JvmField val FLIGHT = key("flight")
    @JvmField val FOLLOWER = key("follower")
    @JvmField val FRENZIED = key("frenzied")
    @JvmField val INK_MAKER = key("ink_maker")
    @JvmField val IRON_STOMACH = key("iron_stomach")
    @JvmField val ITEM_MAGNET = key("item_magnet")
    @JvmField val MOB_SIGHT = key("mob_sight")
    @JvmField val NO_HUNGER = key("no_hunger")
    @JvmField val PLACID = key("placid")
    @JvmField val SWIFT_LEARNER = key("swift_learner")
    @JvmField val TELEPORT = key("teleport")
    @JvmField val WALL_CLIMBING = key("wall_climbing")
    @JvmField val WATER_AFFINITY = key("water_affinity")
    @JvmField val WEB_DEFENSE = key("web_defense")
    @JvmField val WEB_WALKER = key("web_walker")
    @JvmField val XP_MAGNET = key("xp_magnet")

    private fun key(path: String): ResourceKey<Gene> = ResourceKey.create(GENE_REGISTRY_KEY, OtherUtil.modResource(path))

    /** Null when the registry or the entry is missing (e.g. the data pack is not loaded). */
    fun getHolder(key: ResourceKey<Gene>, registries: RegistryAccess): Holder<Gene>? =
        registries.registry(GENE_REGISTRY_KEY).flatMap { it.getHolder(key) }.orElse(null)

    fun fromResourceLocation(registries: RegistryAccess, id: ResourceLocation): Holder<Gene>? =
        getHolder(ResourceKey.create(GENE_REGISTRY_KEY, id), registries)

    fun getBasicHolderOrNull(registries: RegistryAccess): Holder<Gene>? = getHolder(BASIC, registries)

    /** Genes that are never spliced from one syringe into another: the basic gene carries no trait. */
    fun isBlacklisted(holder: Holder<Gene>): Boolean = holder.`is`(BASIC)

    private var warnedMissingBasic = false

    fun warnMissingBasicOnce(context: String) {
        if (warnedMissingBasic) return
        warnedMissingBasic = true
        LOGGER.warn("The mod's genes are missing from the gene registry while {}; is its data pack loaded?", context)
    }
}
