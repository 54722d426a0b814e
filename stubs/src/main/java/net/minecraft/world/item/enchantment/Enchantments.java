// Stand-in for net.minecraft.world.item.enchantment.Enchantments (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;

// The vanilla enchantments, registered under their ids with their maximum level and the items they
// fit. The ones the code names have fields (obfuscated names are the vanilla field names).
public class Enchantments {
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", new Enchantment(1, EnchantmentCategory.ARMOR_HEAD, EquipmentSlot.HEAD));
    public static final Enchantment f_44977_ = register("sharpness", new Enchantment(5, EnchantmentCategory.WEAPON, EquipmentSlot.MAINHAND) {
        @Override
        public float getDamageBonus(int level, MobType mobType) {
            return 1.0F + Math.max(0, level - 1) * 0.5F;
        }
    });
    public static final Enchantment f_44980_ = register("knockback", 2, EnchantmentCategory.WEAPON);
    public static final Enchantment f_44982_ = register("looting", 3, EnchantmentCategory.WEAPON);
    public static final Enchantment f_44984_ = register("efficiency", 5, EnchantmentCategory.DIGGER);
    public static final Enchantment f_44986_ = register("unbreaking", 3, EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44962_ = register("mending", 1, EnchantmentCategory.BREAKABLE);

    static {
        // Every entry here is a plain Enchantment, so binding_curse and vanishing_curse report
        // isCurse false, and smite, thorns and the rest add no effect, unlike vanilla.
        String[] others = {"protection:4:ARMOR", "fire_protection:4:ARMOR", "feather_falling:4:ARMOR_FEET",
            "blast_protection:4:ARMOR", "projectile_protection:4:ARMOR", "respiration:3:ARMOR_HEAD", "thorns:3:ARMOR_CHEST",
            "depth_strider:3:ARMOR_FEET", "frost_walker:2:ARMOR_FEET", "binding_curse:1:WEARABLE", "soul_speed:3:ARMOR_FEET",
            "swift_sneak:3:ARMOR_LEGS", "smite:5:WEAPON", "bane_of_arthropods:5:WEAPON", "fire_aspect:2:WEAPON",
            "sweeping:3:WEAPON", "silk_touch:1:DIGGER", "fortune:3:DIGGER", "power:5:BOW", "punch:2:BOW", "flame:1:BOW",
            "infinity:1:BOW", "luck_of_the_sea:3:FISHING_ROD", "lure:3:FISHING_ROD", "loyalty:3:TRIDENT", "impaling:5:TRIDENT",
            "riptide:3:TRIDENT", "channeling:1:TRIDENT", "multishot:1:CROSSBOW", "quick_charge:3:CROSSBOW", "piercing:4:CROSSBOW",
            "vanishing_curse:1:VANISHABLE"};
        for (String spec : others) {
            String[] part = spec.split(":");
            register(part[0], Integer.parseInt(part[1]), EnchantmentCategory.valueOf(part[2]));
        }
    }

    /**
     * Slots come from the category here, so thorns acts only from the chest and unbreaking from
     * every slot. Vanilla gives thorns all armour slots and unbreaking the main hand.
     */
    private static Enchantment register(String id, int maxLevel, EnchantmentCategory category) {
        EquipmentSlot[] slots = switch (category) {
            case ARMOR, WEARABLE -> new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            case ARMOR_HEAD -> new EquipmentSlot[]{EquipmentSlot.HEAD};
            case ARMOR_CHEST -> new EquipmentSlot[]{EquipmentSlot.CHEST};
            case ARMOR_LEGS -> new EquipmentSlot[]{EquipmentSlot.LEGS};
            case ARMOR_FEET -> new EquipmentSlot[]{EquipmentSlot.FEET};
            case BREAKABLE, VANISHABLE -> EquipmentSlot.values();
            default -> new EquipmentSlot[]{EquipmentSlot.MAINHAND};
        };
        return register(id, new Enchantment(maxLevel, category, slots));
    }

    private static Enchantment register(String id, Enchantment enchantment) {
        return Registry.register(BuiltInRegistries.ENCHANTMENT, id, enchantment);
    }
}
