// Stand-in for net.minecraft.world.effect.MobEffects (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffects {
    /**
     * Effects are registered without attribute modifiers, so speed, slowness, strength and the
     * like change no attribute here, unlike Minecraft.
     */
    public static final MobEffect MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final MobEffect f_19596_ = MOVEMENT_SPEED;
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final MobEffect f_19597_ = MOVEMENT_SLOWDOWN;
    public static final MobEffect DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final MobEffect f_19599_ = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect DIG_SLOWDOWN = f_19599_;
    public static final MobEffect DAMAGE_BOOST = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final MobEffect f_19600_ = DAMAGE_BOOST;
    public static final MobEffect JUMP = register("jump_boost", MobEffectCategory.BENEFICIAL, 0xFDFF84);
    public static final MobEffect f_19603_ = JUMP;
    public static final MobEffect CONFUSION = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19604_ = CONFUSION;
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19605_ = REGENERATION;
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect f_19606_ = DAMAGE_RESISTANCE;
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final MobEffect f_19607_ = FIRE_RESISTANCE;
    public static final MobEffect WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL, 0x98DAC0);
    public static final MobEffect f_19608_ = WATER_BREATHING;
    public static final MobEffect INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect f_19609_ = INVISIBILITY;
    public static final MobEffect BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19610_ = BLINDNESS;
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect f_19611_ = NIGHT_VISION;
    public static final MobEffect HUNGER = register("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect WEAKNESS = f_19613_;
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect f_19614_ = POISON;
    public static final MobEffect f_19615_ = register("wither", MobEffectCategory.HARMFUL, 0x736156);
    /**
     * Grants no absorption health here, unlike Minecraft's absorption effect.
     */
    public static final MobEffect f_19617_ = register("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect LUCK = register("luck", MobEffectCategory.BENEFICIAL, 0x59C106);
    public static final MobEffect f_19621_ = LUCK;
    public static final MobEffect f_19590_ = register("unluck", MobEffectCategory.HARMFUL, 0xC0A44D);
    public static final MobEffect SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect f_19591_ = SLOW_FALLING;
    public static final MobEffect DOLPHINS_GRACE = register("dolphins_grace", MobEffectCategory.BENEFICIAL, 0x88A3BE);
    public static final MobEffect f_19593_ = DOLPHINS_GRACE;
    public static final MobEffect f_216964_ = register("darkness", MobEffectCategory.HARMFUL, 0x292721);

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, id, new MobEffect(category, color));
    }
}
