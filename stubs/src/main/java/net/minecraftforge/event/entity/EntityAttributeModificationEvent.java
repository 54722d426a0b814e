// Stand-in for Forge's EntityAttributeModificationEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.event.entity;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

// Fired on the mod bus after the creation event, with every living entity type the launcher knows.
public class EntityAttributeModificationEvent extends Event {
    private final List<EntityType<? extends LivingEntity>> types;

    public EntityAttributeModificationEvent(List<EntityType<? extends LivingEntity>> types) {
        this.types = List.copyOf(types);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        DefaultAttributes.add(entityType, attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        add(entityType, attribute, attribute.getDefaultValue());
    }

    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        return DefaultAttributes.getSupplier(entityType).hasAttribute(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return types;
    }
}
