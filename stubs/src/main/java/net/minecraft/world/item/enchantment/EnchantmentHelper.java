// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

// Enchantment levels are read from and written to the stack tag's "Enchantments" list of {id, lvl}.
public class EnchantmentHelper {
    public static CompoundTag storeEnchantment(ResourceLocation id, int level) {
        CompoundTag entry = new CompoundTag();
        entry.putString("id", String.valueOf(id));
        entry.m_128376_("lvl", (short) level);
        return entry;
    }

    public static ResourceLocation getEnchantmentId(Enchantment enchantment) {
        return BuiltInRegistries.ENCHANTMENT.getKey(enchantment);
    }

    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        // Unlike vanilla, this does not read an enchanted book's StoredEnchantments list, and
        // levels are not clamped to 0..255.
        ListTag list = stack.getEnchantmentTags();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Enchantment enchantment = id == null ? null : BuiltInRegistries.ENCHANTMENT.get(id);
            if (enchantment != null) result.put(enchantment, entry.getInt("lvl"));
        }
        return result;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return getEnchantments(stack);
    }

    // Replaces the stack's enchantments; an empty map removes the list.
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        // Vanilla writes an enchanted book's entries to StoredEnchantments, but this stub always
        // writes Enchantments.
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (enchantment != null) list.add(storeEnchantment(getEnchantmentId(enchantment), level));
        });
        if (list.isEmpty()) {
            stack.removeTagKey("Enchantments");
        } else {
            stack.getOrCreateTag().put("Enchantments", list);
        }
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        setEnchantments(enchantments, stack);
    }

    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        Integer level = getEnchantments(stack).get(enchantment);
        return level == null ? 0 : level;
    }

    // The highest level of the enchantment among the entity's stacks in the slots it acts from.
    public static int getEnchantmentLevel(Enchantment enchantment, LivingEntity entity) {
        int best = 0;
        for (EquipmentSlot slot : enchantment.getSlots()) {
            best = Math.max(best, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return best;
    }

    public static float getDamageBonus(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : getEnchantments(stack).entrySet()) {
            bonus += e.getKey().getDamageBonus(e.getValue(), mobType);
        }
        return bonus;
    }

    public static float m_44833_(ItemStack stack, MobType mobType) {
        return getDamageBonus(stack, mobType);
    }

    public static int getKnockbackBonus(LivingEntity entity) {
        return getEnchantmentLevel(Enchantments.f_44980_, entity);
    }

    public static int m_44894_(LivingEntity entity) {
        return getKnockbackBonus(entity);
    }

    public static void doPostDamageEffects(LivingEntity attacker, Entity target) {
        if (attacker == null) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Vanilla runs a player's main-hand enchantments a second time, but here each slot
            // runs once.
            getEnchantments(attacker.getItemBySlot(slot)).forEach((e, level) -> e.doPostAttack(attacker, target, level));
        }
    }

    public static void m_44823_(LivingEntity attacker, Entity target) {
        doPostDamageEffects(attacker, target);
    }

    public static void doPostHurtEffects(LivingEntity target, Entity attacker) {
        if (target == null) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            getEnchantments(target.getItemBySlot(slot)).forEach((e, level) -> e.doPostHurt(target, attacker, level));
        }
    }

    public static void m_44896_(LivingEntity target, Entity attacker) {
        doPostHurtEffects(target, attacker);
    }

    public static boolean hasAquaAffinity(LivingEntity entity) {
        return getEnchantmentLevel(Enchantments.AQUA_AFFINITY, entity) > 0;
    }
}
