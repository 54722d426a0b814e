/*
 * Keeps one shared registry of every Compound V power, held in the POWERS_MAP map from
 * ResourceLocation ids to power instances. Kotlin runs this object's property initializers on
 * first access, and each val calls register, so touching ModPowers in any way fills the map before
 * any lookup runs. The public methods only read the map: by full id, by parsed string, by bare
 * path, or as whole lists and counts. Since the map keeps insertion order, the order of the val
 * declarations is the order callers see.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.registry

import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.BloodWeaponPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.ClonePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.CrowdPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.CryoKineticBreathPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.DamageControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.EagleArcherPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.ElectrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.LaserEyesPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PowerplexPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.ProjectileDeflectionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PyrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.RadioactivityFieldPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.RegenerationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SoldierBoyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SoldierBoyUpgradedPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.StunPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SuperStrengthPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.AstralProjectionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.BlinkPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.DensityControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.FlightPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.GlassPathPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.HughieTeleportPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.IntangiblePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.PrimateFeetPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.SuperJumpPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.SuperSpeedPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.SwapPositionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.CompressPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.CopyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.CustomOiPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.DimensionalShiftPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.EntropyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.GeneEaterPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ItemDuplicationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.MindControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.MobDuplicationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.NightFuryPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.OiPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PocketDimensionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PropagationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PsychicLinkPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.RealityWarpPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReverseLogicPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReviveJokerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.StopTimePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.TelepathyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.TemporalDisplacementPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.TimeTravelPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.TradeOfferPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.WildCardPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.EntityTrackerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.FoodEnjoyerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.GlowingEyesPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.GreenThumbPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.HydrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.InvisibilityPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.LifeEnjoyerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.MobCamouflagePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.MolePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.MolecularMimicPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.MusicEnjoyerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.RewindPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.StylistPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.TelekinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.WaterWalkingPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.resources.ResourceLocation

object ModPowers {
    /**
     * Declared before every power val because an object's initializers run top to bottom; placed
     * after them, register would write into a map that is still null. mutableMapOf keeps insertion
     * order, so listings start with SUPER_JUMP and end with PRIMATE_FEET.
     */
    private val POWERS_MAP = mutableMapOf<ResourceLocation, CompoundVPower>()

    /**
     * Each val both exposes its instance for direct use and, through register, stores that same
     * instance in POWERS_MAP. A new power needs only one more line of this form. The group
     * headings below are plain comments, so a line's position only changes listing order, not
     * lookup.
     */
    val SUPER_JUMP: CompoundVPower = register("super_jump", SuperJumpPower())
    val CLONE: CompoundVPower = register("clone", ClonePower())
    val ELECTROKINESIS: CompoundVPower = register("electrokinesis", ElectrokinesisPower())
    val LASER_EYES: CompoundVPower = register("laser_eyes", LaserEyesPower())
    val POWERPLEX: CompoundVPower = register("powerplex", PowerplexPower())
    val PROJECTILE_DEFLECTION: CompoundVPower = register("projectile_deflection", ProjectileDeflectionPower())
    val PYROKINESIS: CompoundVPower = register("pyrokinesis", PyrokinesisPower())
    val REGENERATION: CompoundVPower = register("regeneration", RegenerationPower())
    val SUPER_STRENGTH: CompoundVPower = register("super_strength", SuperStrengthPower())
    
    val BLINK: CompoundVPower = register("blink", BlinkPower())
    val FLIGHT: CompoundVPower = register("flight", FlightPower())
    val INTANGIBLE: CompoundVPower = register("intangible", IntangiblePower())
    val SWAP_POSITION: CompoundVPower = register("swap_position", SwapPositionPower())
    val SUPER_SPEED: CompoundVPower = register("super_speed", SuperSpeedPower())
    val REWIND: CompoundVPower = register("rewind", RewindPower())
    val DENSITY_CONTROL: CompoundVPower = register("density_control", DensityControlPower())
    val ASTRAL_PROJECTION: CompoundVPower = register("astral_projection", AstralProjectionPower())
    
    // === UTILITY POWERS ===
    val ENTITY_TRACKER: CompoundVPower = register("entity_tracker", EntityTrackerPower())
    val GREEN_THUMB: CompoundVPower = register("green_thumb", GreenThumbPower())
    val MOB_CAMOUFLAGE: CompoundVPower = register("mob_camouflage", MobCamouflagePower())
    val INVISIBILITY: CompoundVPower = register("invisibility", InvisibilityPower())
    val WATER_WALKING: CompoundVPower = register("water_walking", WaterWalkingPower())
    val TELEKINESIS: CompoundVPower = register("telekinesis", TelekinesisPower())
    val HYDROKINESIS: CompoundVPower = register("hydrokinesis", HydrokinesisPower())
    val STYLIST: CompoundVPower = register("stylist", StylistPower())
    val LIFE_ENJOYER: CompoundVPower = register("life_enjoyer", LifeEnjoyerPower())
    val FOOD_ENJOYER: CompoundVPower = register("food_enjoyer", FoodEnjoyerPower())
    
    // === SPECIAL POWERS ===
    val NIGHT_FURY: CompoundVPower = register("night_fury", NightFuryPower())
    val STOP_TIME: CompoundVPower = register("stop_time", StopTimePower())
    val TIME_TRAVEL: CompoundVPower = register("time_travel", TimeTravelPower())
    val OI: CompoundVPower = register("oi", OiPower())
    val CUSTOM_OI: CompoundVPower = register("custom_oi", CustomOiPower())
    val WILD_CARD: CompoundVPower = register("wild_card", WildCardPower())
    val COPY: CompoundVPower = register("copy", CopyPower())
    val TEMPORAL_DISPLACEMENT: CompoundVPower = register("temporal_displacement", TemporalDisplacementPower())
    val REVERSE_LOGIC: CompoundVPower = register("reverse_logic", ReverseLogicPower())
    val MIND_CONTROL: CompoundVPower = register("mind_control", MindControlPower())
    val REALITY_WARP: CompoundVPower = register("reality_warp", RealityWarpPower())
    val COMPRESS: CompoundVPower = register("compress", CompressPower())
    val ITEM_DUPLICATION: CompoundVPower = register("item_duplication", ItemDuplicationPower())
    val MOB_DUPLICATION: CompoundVPower = register("mob_duplication", MobDuplicationPower())
    val GENE_EATER: CompoundVPower = register("gene_eater", GeneEaterPower())
    val POCKET_DIMENSION: CompoundVPower = register("pocket_dimension", PocketDimensionPower())
    val REVIVE_JOKER: CompoundVPower = register("revive_joker", ReviveJokerPower())
    val PROPAGATION: CompoundVPower = register("propagation", PropagationPower())
    
    val CROWD_POWER: CompoundVPower = register("crowd_power", CrowdPower())
    val MUSIC_ENJOYER: CompoundVPower = register("music_enjoyer", MusicEnjoyerPower())
    val MOLECULAR_MIMIC: CompoundVPower = register("molecular_mimic", MolecularMimicPower())
    val GLASS_PATH: CompoundVPower = register("glass_path", GlassPathPower())
    val PSYCHIC_LINK: CompoundVPower = register("psychic_link", PsychicLinkPower())
    val HUGHIE_TELEPORT: CompoundVPower = register("hughie_teleport", HughieTeleportPower())
    val STUN: CompoundVPower = register("stun", StunPower())
    val DAMAGE_CONTROL: CompoundVPower = register("damage_control", DamageControlPower())
    val MOLE: CompoundVPower = register("mole", MolePower())
    val BLOOD_WEAPON: CompoundVPower = register("blood_weapon", BloodWeaponPower())
    val TELEPATHY: CompoundVPower = register("telepathy", TelepathyPower())
    val TRADE_OFFER: CompoundVPower = register("trade_offer", TradeOfferPower())
    val DIMENSIONAL_SHIFT: CompoundVPower = register("dimensional_shift", DimensionalShiftPower())
    val ENTROPY: CompoundVPower = register("entropy", EntropyPower())
    
    val GLOWING_EYES: CompoundVPower = register("glowing_eyes", GlowingEyesPower())
    val CRYO_BREATH: CompoundVPower = register("cryo_breath", CryoKineticBreathPower())
    val EAGLE_ARCHER: CompoundVPower = register("eagle_archer", EagleArcherPower())
    val SOLDIER_BOY: CompoundVPower = register("soldier_boy", SoldierBoyPower())
    /**
     * Registered under its own path, so it is a separate key and instance from SOLDIER_BOY;
     * looking up "soldier_boy" never returns this one.
     */
    val SOLDIER_BOY_UPGRADED: CompoundVPower = register("soldier_boy_upgraded", SoldierBoyUpgradedPower())
    val RADIOACTIVITY_FIELD: CompoundVPower = register("radioactivity_field", RadioactivityFieldPower())
    /**
     * As the last registration, this power is the last element of getAllPowers and the last id of
     * getAllPowerIDs.
     */
    val PRIMATE_FEET: CompoundVPower = register("primate_feet", PrimateFeetPower())
  
    // Utility method to register powers
    private fun register(path: String, power: CompoundVPower): CompoundVPower {
        // Builds the id with the same OtherUtil.modResource call that getPowerByPath uses, so a
        // string registered here is found again by passing that same string there.
        val id = OtherUtil.modResource(path)
        // A plain put: a repeated path replaces the earlier entry, while the earlier val still
        // holds its own instance. That instance would then be missing from lookups and listings,
        // and getTotalPowerCount would be one lower than the number of vals.
        POWERS_MAP[id] = power
        // Returns its argument unchanged, so each val and its map value are the same object and
        // each initializer stays a single expression.
        return power
    }
    
    // === CONVENIENCE METHODS ===
    
    /**
     * Gets the registered power for a resource location
     */
    @JvmStatic
    fun getPowerByID(id: ResourceLocation): CompoundVPower? {
        // Exact-key lookup with no fallback; any id not registered above gives null.
        return POWERS_MAP[id]
    }
    
    /**
     * Gets the registered power for a string ID
     */
    @JvmStatic
    fun getPowerByID(id: String): CompoundVPower? {
        // ResourceLocation.parse reads "namespace:path" and gives a string without a colon the
        // minecraft namespace. So "blink" here looks up minecraft:blink and misses, and bare paths
        // belong in getPowerByPath. A malformed string makes parse throw instead of returning
        // null.
        val location = ResourceLocation.parse(id)
        return getPowerByID(location)
    }
    
    /**
     * Gets a power by its mod resource path
     * Example: getPowerByPath("blink") returns BLINK
     */
    @JvmStatic
    fun getPowerByPath(path: String): CompoundVPower? {
        // Turns a bare path into a full id the same way register did, e.g. "blink" becomes the id
        // stored for BLINK and returns that instance; an unknown path returns null.
        return getPowerByID(OtherUtil.modResource(path))
    }
    
    /**
     * Gets all registered powers
     */
    @JvmStatic
    fun getAllPowers(): List<CompoundVPower> {
        // toList copies the values into a new list, so changing the result cannot alter the
        // registry, and the result keeps declaration order.
        return POWERS_MAP.values.toList()
    }
    
    /**
     * Gets all power IDs
     */
    @JvmStatic
    fun getAllPowerIDs(): List<ResourceLocation> {
        // Also a copy in declaration order, so index i here and index i in getAllPowers refer to
        // the same entry.
        return POWERS_MAP.keys.toList()
    }
    
    /**
     * Checks if a power ID exists
     */
    @JvmStatic
    fun powerExists(id: ResourceLocation): Boolean {
        // Checks keys only; the same as getPowerByID(id) != null, since register never stores a
        // null value.
        return POWERS_MAP.containsKey(id)
    }
    
    /**
     * Gets the total count of registered powers
     */
    @JvmStatic
    fun getTotalPowerCount(): Int {
        // Counts distinct keys, so it matches the number of vals only while no path is repeated.
        // Calling it triggers the object's initialization first, so every registration above is
        // already counted.
        return POWERS_MAP.size
    }
}
