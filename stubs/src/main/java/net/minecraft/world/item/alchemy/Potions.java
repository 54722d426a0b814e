// Stand-in for net.minecraft.world.item.alchemy.Potions (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

// The vanilla potions the project names, registered under their ids (obfuscated names are the vanilla field names).
public class Potions {
    public static final Potion EMPTY = register("empty", new Potion());
    public static final Potion f_43599_ = register("water", new Potion());
    public static final Potion AWKWARD = register("awkward", new Potion());
    public static final Potion f_43587_ = register("regeneration", new Potion(new MobEffectInstance(MobEffects.REGENERATION, 900)));

    private static Potion register(String id, Potion potion) {
        return Registry.register(BuiltInRegistries.POTION, id, potion);
    }
}
