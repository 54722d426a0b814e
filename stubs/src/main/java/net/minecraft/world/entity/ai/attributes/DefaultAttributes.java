// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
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

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        MobCategory category = type.getCategory();
        return category == MobCategory.MISC ? LIVING : category == MobCategory.MONSTER ? MONSTER : MOB;
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        SUPPLIERS.put(type, new AttributeSupplier.Builder(getSupplier(type)).add(attribute, value).build());
    }
}
