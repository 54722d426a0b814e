// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust", new ParticleType<>(false));
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType f_123744_ = FLAME;
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType f_123745_ = SOUL_FIRE_FLAME;
    public static final SimpleParticleType SOUL = register("soul");
    public static final SimpleParticleType f_123746_ = SOUL;
    public static final SimpleParticleType FLASH = register("flash");
    public static final SimpleParticleType f_123747_ = FLASH;
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType f_123748_ = HAPPY_VILLAGER;
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType f_123755_ = LARGE_SMOKE;
    public static final SimpleParticleType MYCELIUM = register("mycelium");
    public static final SimpleParticleType f_123757_ = MYCELIUM;
    public static final SimpleParticleType NOTE = register("note");
    public static final SimpleParticleType f_123758_ = NOTE;
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType f_123759_ = POOF;
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType f_123760_ = PORTAL;
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType f_123762_ = SMOKE;
    public static final SimpleParticleType SQUID_INK = register("squid_ink");
    public static final SimpleParticleType f_123765_ = SQUID_INK;
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack");
    public static final SimpleParticleType f_123766_ = SWEEP_ATTACK;
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final SimpleParticleType f_123767_ = TOTEM_OF_UNDYING;
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");
    public static final SimpleParticleType f_123789_ = REVERSE_PORTAL;
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType f_123796_ = CLOUD;
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType f_123797_ = CRIT;
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator");
    public static final SimpleParticleType f_123798_ = DAMAGE_INDICATOR;
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath");
    public static final SimpleParticleType f_123799_ = DRAGON_BREATH;
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType f_123808_ = ENCHANTED_HIT;
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType f_123809_ = ENCHANT;
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType f_123810_ = END_ROD;
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType f_123812_ = EXPLOSION_EMITTER;
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType f_123813_ = EXPLOSION;
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType f_175821_ = SNOWFLAKE;
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType f_175830_ = ELECTRIC_SPARK;
    public static final SimpleParticleType GLOWSTONE = register("glowstone");

    private static SimpleParticleType register(String id) {
        // Every type here is registered with overrideLimiter false, while in the game a few, such
        // as explosion and explosion_emitter, pass true.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(false));
    }
}
