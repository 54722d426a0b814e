// Stand-in for net.minecraft.world.effect.MobEffect (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MobEffect {
    private final MobEffectCategory category;

    /**
     * The color is dropped here, while Minecraft keeps it and returns it from getColor.
     */
    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    // Only the effects that act every few ticks on their own do anything here.
    public boolean isDurationEffectTick(int duration, int amplifier) {
        int interval;
        if (this == MobEffects.f_19605_) interval = 50 >> amplifier;
        else if (this == MobEffects.f_19614_) interval = 25 >> amplifier;
        else if (this == MobEffects.f_19615_) interval = 40 >> amplifier;
        else return this == MobEffects.HUNGER;
        return interval <= 0 || duration % interval == 0;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0f);
        } else if (this == MobEffects.f_19614_) {
            if (entity.getHealth() > 1.0f) entity.m_6469_(entity.damageSources().magic(), 1.0f);
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.damageSources().wither(), 1.0f);
        } else if (this == MobEffects.HUNGER && entity instanceof Player player) {
            player.causeFoodExhaustion(0.005f * (amplifier + 1));
        }
    }
}
