/*
 * Defines the mod's ForgeConfigSpec. Values is built once on a shared builder and uses init blocks
 * placed between property initializers to push and pop the TOML sections genetics, compoundV and
 * powers, with one table per power under powers.perPower. Kotlin runs property initializers and
 * init blocks in declaration order, so moving a property past an init block moves its option into
 * another section. CONFIG must run its definitions before CONFIG_SPEC calls build, which the order
 * of the three object properties below ensures.
 */
package melvelio.mods.geneticscompoundvedition.config

import net.minecraftforge.common.ForgeConfigSpec
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue
import net.minecraftforge.common.ForgeConfigSpec.IntValue

/**
 * Common (server-side) settings, in geneticscompoundvedition-common.toml.
 */
object ServerConfig {
    /**
     * The power paths registered in ModPowers, listed here so the config does not load every
     * power class while the mod is being constructed.
     */
    private val POWER_PATHS = ("super_jump clone electrokinesis laser_eyes powerplex projectile_deflection pyrokinesis " +
        "regeneration super_strength blink flight intangible swap_position super_speed rewind density_control " +
        "astral_projection entity_tracker green_thumb mob_camouflage invisibility water_walking telekinesis hydrokinesis " +
        "stylist life_enjoyer food_enjoyer night_fury stop_time time_travel oi custom_oi wild_card copy " +
        "temporal_displacement reverse_logic mind_control reality_warp compress item_duplication mob_duplication " +
        "gene_eater pocket_dimension revive_joker propagation crowd_power music_enjoyer molecular_mimic glass_path " +
        "psychic_link hughie_teleport stun damage_control mole blood_weapon telepathy trade_offer dimensional_shift " +
        "entropy glowing_eyes cryo_breath eagle_archer soldier_boy soldier_boy_upgraded radioactivity_field primate_feet").split(' ')

    /**
     * Defines three multipliers, each defaulting to 1.0 in the range 0..100, inside whatever
     * section the builder has open when it is constructed.
     */
    class PowerValues(b: ForgeConfigSpec.Builder) {
        val cooldownMultiplier: DoubleValue = b.defineInRange("cooldownMultiplier", 1.0, 0.0, 100.0)
        val hungerMultiplier: DoubleValue = b.defineInRange("hungerMultiplier", 1.0, 0.0, 100.0)
        val damageMultiplier: DoubleValue = b.defineInRange("damageMultiplier", 1.0, 0.0, 100.0)
    }

    class Values(b: ForgeConfigSpec.Builder) {
        /**
         * Restricts a value to 0..1, so a config entry of 1.5 is out of range for the builder.
         */
        private fun chance(b: ForgeConfigSpec.Builder, name: String, default: Double, comment: String) =
            b.comment(comment).defineInRange(name, default, 0.0, 1.0)
        /**
         * Always defaults to 1.0, in the range 0..100.
         */
        private fun multiplier(b: ForgeConfigSpec.Builder, name: String, comment: String) =
            b.comment(comment).defineInRange(name, 1.0, 0.0, 100.0)
        /**
         * Defaults to an empty list; the validator accepts only String elements, and id syntax is
         * not checked here.
         */
        private fun ids(b: ForgeConfigSpec.Builder, name: String, comment: String): ConfigValue<List<out String>> =
            b.comment(comment).defineList(name, listOf<String>()) { it is String }

        /**
         * Opens the genetics section; every property up to the next init block lands in it.
         */
        init { b.push("genetics") }
        val geneSplicerOneGeneThreshold: IntValue = b.comment("DNA Helices the Gene Splicer needs before it runs at all")
            .defineInRange("geneSplicerOneGeneThreshold", 8, 1, 64)
        val geneSplicerTwoGeneThreshold: IntValue = b.comment("DNA Helices from which a splice may move a second gene (50%)")
            .defineInRange("geneSplicerTwoGeneThreshold", 32, 1, 64)
        val geneSplicerSuccessMaxDna: IntValue = b.comment("DNA Helices that give a certain splice; fewer scale the chance down")
            .defineInRange("geneSplicerSuccessMaxDna", 64, 1, 64)
        val geneSplicerSampledMultiplier: DoubleValue =
            chance(b, "geneSplicerSampledMultiplier", 0.5, "Highest splice chance when the input holds only sampled genes")
        /**
         * Any value outside 0..3 is out of range for the builder.
         */
        val geneSplicerFailureBehavior: IntValue = b.comment("On a failed splice: 0 = keep output, 1 = consume output, 2 = reset output, 3 = contaminate output")
            .defineInRange("geneSplicerFailureBehavior", 3, 0, 3)
        val webDefenseDuration: IntValue = b.comment("Ticks before a Web Defense web disappears")
            .defineInRange("webDefenseDuration", 200, 1, 72000)
        /**
         * pop closes genetics, so compoundV is opened as its sibling, not nested inside it.
         */
        init { b.pop().push("compoundV") }
        val compoundVEnabled: BooleanValue = b.comment("Whether Compound V serums can be made and injected").define("compoundVEnabled", true)
        val compoundVBlacklistPrimary = ids(b, "compoundVBlacklistPrimary", "Power ids (namespace:path) never given as a primary power")
        val compoundVBlacklistSecondary = ids(b, "compoundVBlacklistSecondary", "Power ids never given as a secondary power")
        val vOneOnlyPowers = ids(b, "vOneOnlyPowers", "Power ids only V-One can give; their holders never go hungry")
        val injectionSuccessCompound = chance(b, "injectionSuccessCompound", 0.5, "Success chance of Compound V")
        val injectionSuccessV24 = chance(b, "injectionSuccessV24", 0.8, "Success chance of V24")
        val injectionSuccessVOne = chance(b, "injectionSuccessVOne", 0.7, "Success chance of V-One")
        /**
         * Unlike the other choice settings this range starts at 1, so 0 is not a valid value.
         */
        val injectionFailureBehavior: IntValue = b.comment("On a failed injection: 1 = regeneration, 2 = death, 3 = blindness, mining fatigue and poison")
            .defineInRange("injectionFailureBehavior", 1, 1, 3)
        val secondaryPowerChance = chance(b, "secondaryPowerChance", 0.25, "Chance of V-One also giving a secondary power")
        val voneSecondaryBuffsChance = chance(b, "voneSecondaryBuffsChance", 0.5, "Chance of V-One giving lasting buffs when it gives no secondary power")
        val plasmidVSuccess = chance(b, "plasmidVSuccess", 0.5, "Success chance of making a V Plasmid in the Serum Modulator")
        val modulatorBaseSuccess = chance(b, "modulatorBaseSuccess", 0.5, "Base success chance of a serum modulation")
        val modulatorStabilizerBonus = chance(b, "modulatorStabilizerBonus", 0.05, "Modulation chance added per stabilizer (at most 10 count)")
        /**
         * Closes compoundV and opens powers as a top-level section.
         */
        init { b.pop().push("powers") }
        val powersCooldownMultiplier = multiplier(b, "powersCooldownMultiplier", "Multiplier on every power cooldown")
        val powersHungerMultiplier = multiplier(b, "powersHungerMultiplier", "Multiplier on every power hunger cost")
        val powersXpCostMultiplier = multiplier(b, "powersXpCostMultiplier", "Multiplier on every power XP cost")
        val powersDamageMultiplier = multiplier(b, "powersDamageMultiplier", "Multiplier on every power health cost")
        val powerplexDamageMultiplier = multiplier(b, "powerplexDamageMultiplier", "Multiplier on Powerplex beam damage")
        val powerplexEnergyCapacityMultiplier = multiplier(b, "powerplexEnergyCapacityMultiplier", "Multiplier on Powerplex energy storage")
        val soldierBoyBlastPermanentPowerRemoval: BooleanValue = b.comment("Whether the upgraded Soldier Boy blast removes a power for good instead of for 5 minutes")
            .define("soldierBoyBlastPermanentPowerRemoval", false)
        val itemDuplicationAllowReDuplicate: BooleanValue = b.comment("Whether duplicated items can be duplicated again")
            .define("itemDuplicationAllowReDuplicate", false)
        val pocketDimensionLosePowerBehavior: IntValue = b.comment("Pocket contents when the power is lost: 0 = keep, 1 = drop at the player, 2 = clear")
            .defineInRange("pocketDimensionLosePowerBehavior", 1, 0, 2)
        /**
         * perPower is nested inside powers.
         */
        init { b.push("perPower") }
        /**
         * For each path, a section is pushed, the three multipliers are defined, and the section
         * is popped again. For example, "telepathy" gives
         * powers.perPower.telepathy.cooldownMultiplier. associateWith keeps POWER_PATHS order and
         * keys the map by bare path, without a namespace.
         */
        val perPowerConfigs: Map<String, PowerValues> = POWER_PATHS.associateWith { b.push(it); PowerValues(b).also { _ -> b.pop() } }
        /**
         * Closes perPower and powers, leaving the builder at the root before build.
         */
        init { b.pop(2) }
    }

    private val BUILDER = ForgeConfigSpec.Builder()
    val CONFIG = Values(BUILDER)
    /**
     * Built after CONFIG, so the spec holds every option that Values defined.
     */
    val CONFIG_SPEC: ForgeConfigSpec = BUILDER.build()
}
