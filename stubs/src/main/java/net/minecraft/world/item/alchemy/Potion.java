// Stand-in for net.minecraft.world.item.alchemy.Potion (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;

// A potion kind: a list of effects, registered in BuiltInRegistries.POTION.
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public static Potion byName(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        Potion potion = key == null ? null : BuiltInRegistries.POTION.get(key);
        return potion == null ? Potions.EMPTY : potion;
    }

    // e.g. getName("item.minecraft.potion.effect.") -> "item.minecraft.potion.effect.regeneration"
    public String getName(String prefix) {
        ResourceLocation key = BuiltInRegistries.POTION.getKey(this);
        return prefix + (name != null ? name : key == null ? "empty" : key.getPath());
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}
