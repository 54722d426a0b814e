// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

// An enchantment kind, registered in BuiltInRegistries.ENCHANTMENT. Levels live in the stack tag.
public class Enchantment {
    private final int maxLevel;
    public final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    public Enchantment(int maxLevel, EnchantmentCategory category, EquipmentSlot... slots) {
        this.maxLevel = maxLevel;
        this.category = category;
        this.slots = slots;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int m_6586_() {
        return getMaxLevel();
    }

    public int getMinLevel() {
        return 1;
    }

    public boolean canEnchant(ItemStack stack) {
        return category.canEnchant(stack.getItem());
    }

    public boolean m_6081_(ItemStack stack) {
        return canEnchant(stack);
    }

    // The equipment slots whose stacks this enchantment acts from.
    public EquipmentSlot[] getSlots() {
        return slots;
    }

    public float getDamageBonus(int level, MobType mobType) {
        return 0.0F;
    }

    public void doPostAttack(LivingEntity attacker, Entity target, int level) {
    }

    public void doPostHurt(LivingEntity target, Entity attacker, int level) {
    }

    public boolean isCurse() {
        return false;
    }

    /**
     * An unregistered enchantment gives "enchantment.unregistered" here, not vanilla's
     * "unregistered_sadface", and slashes in the path stay, where vanilla turns them to dots.
     */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.getKey(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.getNamespace() + "." + id.getPath();
    }

    public Component getFullname(int level) {
        MutableComponent name = Component.translatable(getDescriptionId());
        // Vanilla also colours the name, red for a curse and grey otherwise.
        if (level != 1 || maxLevel != 1) name.append(" ").append(Component.translatable("enchantment.level." + level));
        return name;
    }
}
