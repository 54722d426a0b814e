// Stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

// Which items an enchantment fits. Tools have no classes of their own here, so they go by id suffix.
public enum EnchantmentCategory {
    ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_CHEST, ARMOR_HEAD, WEAPON, DIGGER, FISHING_ROD, TRIDENT, BREAKABLE, BOW, WEARABLE,
    CROSSBOW, VANISHABLE;

    /**
     * Vanilla tests item classes such as DiggerItem, BowItem and TridentItem, but this stub
     * matches ids, so such an item under another id fails. Its WEARABLE and VANISHABLE also miss
     * items like carved pumpkins and compasses.
     */
    public boolean canEnchant(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        String id = key == null ? "" : key.getPath();
        EquipmentSlot armorSlot = item instanceof ArmorItem armor ? armor.getEquipmentSlot() : null;
        return switch (this) {
            case ARMOR -> armorSlot != null;
            case ARMOR_FEET -> armorSlot == EquipmentSlot.FEET;
            case ARMOR_LEGS -> armorSlot == EquipmentSlot.LEGS;
            case ARMOR_CHEST -> armorSlot == EquipmentSlot.CHEST;
            case ARMOR_HEAD -> armorSlot == EquipmentSlot.HEAD;
            case WEAPON -> item instanceof SwordItem;
            case DIGGER -> id.endsWith("_pickaxe") || id.endsWith("_shovel") || id.endsWith("_axe") || id.endsWith("_hoe");
            case FISHING_ROD -> id.equals("fishing_rod");
            case TRIDENT -> id.equals("trident");
            case BREAKABLE, VANISHABLE -> item.canBeDepleted();
            case BOW -> id.equals("bow");
            case WEARABLE -> armorSlot != null || item instanceof ElytraItem;
            case CROSSBOW -> id.equals("crossbow");
        };
    }
}
