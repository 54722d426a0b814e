// Stand-in for Forge's EntityAttributeCreationEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.event.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

// Fired on the mod bus; put() gives a modded living entity type its default attributes.
public class EntityAttributeCreationEvent extends Event {
    private final Set<EntityType<? extends LivingEntity>> types = new LinkedHashSet<>();

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (!types.add(entity)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        DefaultAttributes.put(entity, map);
    }

    public Set<EntityType<? extends LivingEntity>> getTypes() {
        return types;
    }
}
