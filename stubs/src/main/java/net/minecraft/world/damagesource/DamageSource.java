// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type().msgId();
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity m_7639_() {
        return getEntity();
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity m_7640_() {
        return getDirectEntity();
    }

    public boolean isIndirect() {
        return causingEntity != directEntity;
    }

    public boolean m_269014_() {
        return isIndirect();
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
