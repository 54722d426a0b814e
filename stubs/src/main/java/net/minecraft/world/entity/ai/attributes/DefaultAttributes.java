// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

// Attribute sets by entity type. Forge's attribute creation and modification events fill it through put and add.
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = LivingEntity.createLivingAttributes().build();
    private static final AttributeSupplier MOB = Mob.createMobAttributes().build();
    private static final AttributeSupplier MONSTER = Monster.m_33035_().build();

    // Each vanilla mob's own maximum health (the rest of its set is its category's).
    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.createAttributes().build());
        for (EntityType<?> type : List.of(EntityType.f_20557_, EntityType.f_20510_, EntityType.BEE)) health(type, 10.0);
        health(EntityType.f_20520_, 8.0);
        health(EntityType.f_20499_, 8.0);
        health(EntityType.f_20517_, 3.0);
        health(EntityType.f_20479_, 16.0);
        health(EntityType.f_20458_, 40.0);
        health(EntityType.f_20563_, 80.0);
        health(EntityType.ENDER_DRAGON, 200.0);
        health(EntityType.f_20496_, 300.0);
        health(EntityType.f_217015_, 500.0);
    }

    @SuppressWarnings("unchecked")
    private static void health(EntityType<?> type, double maxHealth) {
        add((EntityType<? extends LivingEntity>) type, Attributes.MAX_HEALTH, maxHealth);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        MobCategory category = type.getCategory();
        // Unlisted types fall back to a set chosen by category here, while the game's
        // DefaultAttributes returns null for a type without one.
        return category == MobCategory.MISC ? LIVING : category == MobCategory.MONSTER ? MONSTER : MOB;
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        SUPPLIERS.put(type, new AttributeSupplier.Builder(getSupplier(type)).add(attribute, value).build());
    }
}
