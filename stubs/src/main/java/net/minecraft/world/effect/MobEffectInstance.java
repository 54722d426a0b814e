// Stand-in for net.minecraft.world.effect.MobEffectInstance (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

// A duration of -1 (INFINITE_DURATION) never runs out.
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect getEffect() {
        return effect;
    }

    public MobEffect m_19544_() {
        return getEffect();
    }

    public int getDuration() {
        return duration;
    }

    public int m_19557_() {
        return getDuration();
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int m_19564_() {
        return getAmplifier();
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    // A stronger effect replaces the weaker one; at equal strength the longer duration (an infinite one) wins.
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker but longer effect is simply dropped here. Minecraft keeps it as a hidden effect
        // that takes over when the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration() && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    // Applies the effect for this tick and counts down (an infinite one paces its effect by the entity's ticks);
    // false once it has run out.
    public boolean tick(LivingEntity entity) {
        if (isInfiniteDuration() || duration > 0) {
            if (effect.isDurationEffectTick(isInfiniteDuration() ? entity.f_19797_ : duration, amplifier)) {
                effect.applyEffectTick(entity, amplifier);
            }
            if (!isInfiniteDuration()) duration--;
        }
        return isInfiniteDuration() || duration > 0;
    }

    public CompoundTag save(CompoundTag tag) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        // Writes the string registry id under Id, while Minecraft writes the numeric registry id
        // there.
        tag.putString("Id", String.valueOf(id));
        tag.putByte("Amplifier", (byte) amplifier);
        tag.putInt("Duration", duration);
        tag.putBoolean("Ambient", ambient);
        tag.putBoolean("ShowParticles", visible);
        tag.putBoolean("ShowIcon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.tryParse(tag.getString("Id")));
        if (effect == null) return null;
        boolean visible = !tag.contains("ShowParticles") || tag.getBoolean("ShowParticles");
        boolean icon = tag.contains("ShowIcon") ? tag.getBoolean("ShowIcon") : visible;
        return new MobEffectInstance(effect, tag.getInt("Duration"), tag.getByte("Amplifier"), tag.getBoolean("Ambient"), visible, icon);
    }

    @Override
    public String toString() {
        return effect.getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
