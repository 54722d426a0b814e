/*
 * Supplies lookup, filtering, counting, sorting and random selection of powers on top of
 * ModPowers, which it asks for the full power list on every call. Random picks for primary powers
 * drop any id found in the server config's primary blacklist. The config is read again each time,
 * so edits take effect without a restart. Secondary picks come from a fixed id list instead and
 * are checked against the separate secondary blacklist. Weighted picks turn tier weights into
 * repeated entries in a list and draw uniformly from it. The object holds no mutable state.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.registry

import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.resources.ResourceLocation

/**
 * High-level PowerRegistry API
 * Wraps ModPowers and provides utility methods
 */
object PowerRegistry {

    /**
     * Fixed pool for secondary draws; an id here with no registered power is dropped when
     * getPowerByID returns null, so the pool can be smaller than this list.
     */
    private val SECONDARY_POWER_IDS: List<ResourceLocation> = listOf(
        OtherUtil.modResource("green_thumb"),
        OtherUtil.modResource("entity_tracker"),
        OtherUtil.modResource("invisibility"),
        OtherUtil.modResource("mob_camouflage"),
        OtherUtil.modResource("water_walking"),
        OtherUtil.modResource("food_enjoyer"),
        OtherUtil.modResource("life_enjoyer"),
        OtherUtil.modResource("reverse_logic"),
        OtherUtil.modResource("stylist"),
        OtherUtil.modResource("density_control"),
        OtherUtil.modResource("super_speed"),
        OtherUtil.modResource("super_jump"),
        OtherUtil.modResource("blink"),
        OtherUtil.modResource("night_fury"),
        OtherUtil.modResource("telekinesis"),
        OtherUtil.modResource("flight"),
        OtherUtil.modResource("laser_eyes"),
        OtherUtil.modResource("compress"),
        OtherUtil.modResource("item_duplication"),
        OtherUtil.modResource("mob_duplication"),
        OtherUtil.modResource("music_enjoyer"),
        OtherUtil.modResource("crowd_power"),
        OtherUtil.modResource("glass_path"),
        OtherUtil.modResource("gene_eater"),
        OtherUtil.modResource("pocket_dimension"),
        OtherUtil.modResource("astral_projection"),
        OtherUtil.modResource("oi"),
        OtherUtil.modResource("custom_oi"),
        OtherUtil.modResource("copy"),
        OtherUtil.modResource("projectile_deflection"),
        OtherUtil.modResource("swap_position"),
        OtherUtil.modResource("stun"),
        OtherUtil.modResource("damage_control"),
        OtherUtil.modResource("mole")
    )
    
    // ==================== DELEGATE TO MODPOWERS ====================
    
    /**
     * Get all registered powers
     */
    @JvmStatic
    fun getAllPowers(): List<CompoundVPower> = ModPowers.getAllPowers()
    
    /**
     * Get power by ID
     */
    @JvmStatic
    fun getPowerByID(id: ResourceLocation): CompoundVPower? = ModPowers.getPowerByID(id)
    
    /**
     * Get power by string ID
     */
    @JvmStatic
    fun getPowerByID(id: String): CompoundVPower? = ModPowers.getPowerByID(id)
    
    /**
     * Get power by path (without mod id)
     */
    @JvmStatic
    fun getPowerByPath(path: String): CompoundVPower? = ModPowers.getPowerByPath(path)
    
    // ==================== FILTERING ====================
    
    /**
     * Get all powers by category
     */
    @JvmStatic
    fun getPowersByCategory(category: PowerCategory): List<CompoundVPower> {
        return getAllPowers().filter { it.category == category }
    }
    
    /**
     * Count powers by category
     */
    @JvmStatic
    fun countByCategory(): Map<PowerCategory, Int> {
        // Only categories that have at least one power appear as keys; an empty category is absent
        // rather than mapped to zero.
        return getAllPowers().groupingBy { it.category }.eachCount()
    }
    
    /**
     * Get all powers by tier
     */
    @JvmStatic
    fun getPowersByTier(tier: PowerTier): List<CompoundVPower> {
        return getAllPowers().filter { it.tier == tier }
    }
    
    /**
     * Count powers by tier
     */
    @JvmStatic
    fun countByTier(): Map<PowerTier, Int> {
        return getAllPowers().groupingBy { it.tier }.eachCount()
    }
    
    // ==================== RANDOM SELECTION ====================
    
    /**
     * Get a random power (any category/tier)
     */
    @JvmStatic
    fun getRandomPower(): CompoundVPower? {
        // Returns null both when nothing is registered and when every power is blacklisted;
        // otherwise each remaining power is equally likely.
        val powers = getAllPowers().filterNot { isPrimaryBlacklisted(it.id) }
        return if (powers.isEmpty()) null else powers.random()
    }
    
    /**
     * Get random power from specific category
     */
    @JvmStatic
    fun getRandomPowerByCategory(category: PowerCategory): CompoundVPower? {
        val powers = getPowersByCategory(category).filterNot { isPrimaryBlacklisted(it.id) }
        return if (powers.isEmpty()) null else powers.random()
    }
    
    /**
     * Get random power from specific tier
     */
    @JvmStatic
    fun getRandomPowerByTier(tier: PowerTier): CompoundVPower? {
        val powers = getPowersByTier(tier).filterNot { isPrimaryBlacklisted(it.id) }
        return if (powers.isEmpty()) null else powers.random()
    }
    
    /**
     * Get random power excluding certain powers
     */
    @JvmStatic
    fun getRandomPowerExcluding(exclude: List<CompoundVPower>): CompoundVPower? {
        // Exclusion relies on the list's contains check, which uses CompoundVPower equality rather
        // than ids; getRandomPowerExcludingIDs compares ids instead.
        val powers = getAllPowers().filter { it !in exclude }
            .filterNot { isPrimaryBlacklisted(it.id) }
        return if (powers.isEmpty()) null else powers.random()
    }

    @JvmStatic
    fun getRandomPowerExcludingIDs(excludeIds: List<ResourceLocation>): CompoundVPower? {
        val powers = getAllPowers()
            .filter { it.id !in excludeIds }
            .filterNot { isPrimaryBlacklisted(it.id) }
        return if (powers.isEmpty()) null else powers.random()
    }

    @JvmStatic
    fun getRandomSecondaryPowerExcluding(excludeId: ResourceLocation?): CompoundVPower? {
        // A null excludeId removes nothing, since no entry equals null. The secondary blacklist is
        // checked before the registry lookup, so blacklisted ids are never looked up.
        val pool = SECONDARY_POWER_IDS
            .filter { it != excludeId }
            .filterNot { isSecondaryBlacklisted(it) }
            .mapNotNull { getPowerByID(it) }
        return if (pool.isEmpty()) null else pool.random()
    }

    @JvmStatic
    fun isSecondaryPowerId(id: ResourceLocation): Boolean {
        // Linear membership test over the fixed list; it ignores both blacklists and whether the
        // power is registered.
        return id in SECONDARY_POWER_IDS
    }

    @JvmStatic
    fun getWeightedRandomPower(): CompoundVPower? {
        val powers = getAllPowers()
        // This emptiness check uses the unfiltered list; the blacklist is applied only inside the
        // delegate, which can still return null.
        if (powers.isEmpty()) return null
        // Weights apply per power, not per tier. A tier's total chance therefore also grows with
        // its size. With one S power and two C powers, the list holds 5 + 35 + 35 = 75 entries, so
        // the S power is drawn 5/75 of the time.
        val weights = mapOf(
            PowerTier.S to 5,
            PowerTier.A to 10,
            PowerTier.B to 25,
            PowerTier.C to 35,
            PowerTier.D to 20,
            PowerTier.FUN to 5
        )
        return getWeightedRandomPowerWithTierWeights(weights)
    }

    /**
     * Picks a non-blacklisted power weighted by its tier; falls back to a uniform pick when all weights are zero
     */
    @JvmStatic
    fun getWeightedRandomPowerWithTierWeights(weights: Map<PowerTier, Int>): CompoundVPower? {
        val powers = getAllPowers().filterNot { isPrimaryBlacklisted(it.id) }
        if (powers.isEmpty()) return null
        // Each power is repeated weight times. A tier missing from the map counts as 0, and a
        // negative weight is clamped to 0. With S=30 and C=15 and powers s1, c1, c2, the list has
        // 60 entries and s1 gets 30/60.
        val weightedPowers = powers.flatMap { power ->
            val weight = weights[power.tier] ?: 0
            List(weight.coerceAtLeast(0)) { power }
        }
        // An empty expanded list means every present tier had zero weight; the pick then falls
        // back to uniform over the non-blacklisted powers.
        return if (weightedPowers.isEmpty()) powers.random() else weightedPowers.random()
    }

    @JvmStatic
    fun getWeightedRandomPowerForVOne(): CompoundVPower? {
        // Same total of 100 as the default weights, but shifted toward S and A. With one power per
        // tier, the S power is picked 30% of the time instead of 5%.
        val weights = mapOf(
            PowerTier.S to 30,
            PowerTier.A to 25,
            PowerTier.B to 20,
            PowerTier.C to 15,
            PowerTier.D to 7,
            PowerTier.FUN to 3
        )
        return getWeightedRandomPowerWithTierWeights(weights)
    }

    fun isPrimaryBlacklisted(id: ResourceLocation): Boolean {
        // The blacklist set is rebuilt from config on each call. Inside filterNot this happens
        // once per power, so the parse cost grows with the registry size.
        val blacklist = getBlacklist(ServerConfig.CONFIG.compoundVBlacklistPrimary.get())
        return id in blacklist
    }

    fun isSecondaryBlacklisted(id: ResourceLocation): Boolean {
        val blacklist = getBlacklist(ServerConfig.CONFIG.compoundVBlacklistSecondary.get())
        return id in blacklist
    }

    // Entries that are not valid resource locations are skipped
    private fun getBlacklist(raw: List<String>): Set<ResourceLocation> =
        raw.mapNotNull { entry -> ResourceLocation.m_135820_(entry.trim()) }.toSet()
    
    // ==================== SORTING ====================
    
    /**
     * Get powers sorted by tier (S -> FUN)
     */
    @JvmStatic
    fun getPowersSortedByTier(): List<CompoundVPower> {
        val tierOrder = listOf(
            PowerTier.S, PowerTier.A, PowerTier.B, 
            PowerTier.C, PowerTier.D, PowerTier.FUN
        )
        // Tiers are ranked by their position in this list. sortedBy is stable, so powers of the
        // same tier keep their registry order. A tier not in the list gets index -1 and sorts
        // first.
        return getAllPowers().sortedBy { tierOrder.indexOf(it.tier) }
    }
    
    /**
     * Get powers sorted by category
     */
    @JvmStatic
    fun getPowersSortedByCategory(): List<CompoundVPower> {
        val categoryOrder = listOf(
            PowerCategory.COMBAT, PowerCategory.MOBILITY, 
            PowerCategory.UTILITY, PowerCategory.SPECIAL
        )
        // Any category not in this list gets index -1 and sorts before COMBAT; ties keep registry
        // order.
        return getAllPowers().sortedBy { categoryOrder.indexOf(it.category) }
    }
    
    /**
     * Get powers sorted by name
     */
    @JvmStatic
    fun getPowersSortedByName(): List<CompoundVPower> {
        // Sorts by the resolved display text with plain String comparison, which is
        // case-sensitive, so uppercase letters sort before lowercase.
        return getAllPowers().sortedBy { it.displayName.string }
    }
    
    // ==================== UTILITY ====================
    
    /**
     * Get total power count
     */
    @JvmStatic
    fun getTotalPowerCount(): Int = ModPowers.getTotalPowerCount()
    
    /**
     * Check if a power exists
     */
    @JvmStatic
    fun powerExists(id: ResourceLocation): Boolean = ModPowers.powerExists(id)
    
    /**
     * Get registry statistics
     */
    @JvmStatic
    fun getStatistics(): Map<String, Any> {
        // No blacklist is applied. The values mix an Int with two maps, so callers must cast each
        // entry to its type.
        return mapOf(
            "total" to getTotalPowerCount(),
            "by_category" to countByCategory(),
            "by_tier" to countByTier()
        )
    }
}
