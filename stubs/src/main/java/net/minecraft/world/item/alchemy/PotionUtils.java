// Stand-in for net.minecraft.world.item.alchemy.PotionUtils (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

// The potion of a stack is its tag's "Potion" string (a potion registry id); none means Potions.EMPTY.
public class PotionUtils {
    public static Potion getPotion(ItemStack stack) {
        return getPotion(stack.getTag());
    }

    public static Potion m_43579_(ItemStack stack) {
        return getPotion(stack);
    }

    public static Potion getPotion(CompoundTag tag) {
        return tag == null ? Potions.EMPTY : Potion.byName(tag.getString("Potion"));
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        if (potion == Potions.EMPTY) {
            stack.removeTagKey("Potion");
        } else {
            stack.getOrCreateTag().putString("Potion", String.valueOf(BuiltInRegistries.POTION.getKey(potion)));
        }
        return stack;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        return setPotion(stack, potion);
    }

    // The potion's effects plus any listed under CustomPotionEffects.
    public static List<MobEffectInstance> getMobEffects(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>(getPotion(stack).getEffects());
        CompoundTag tag = stack.getTag();
        if (tag != null && tag.contains("CustomPotionEffects", 9)) {
            var list = tag.getList("CustomPotionEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) effects.add(effect);
            }
        }
        return effects;
    }

    public static void addPotionTooltip(ItemStack stack, List<Component> tooltip) {
        List<MobEffectInstance> effects = getMobEffects(stack);
        if (effects.isEmpty()) {
            tooltip.add(Component.translatable("effect.none").withStyle(ChatFormatting.GRAY));
            return;
        }
        for (MobEffectInstance effect : effects) {
            MutableComponent line = Component.translatable(effect.getEffect().getDescriptionId());
            // Minecraft names the level through the potion.withAmplifier and potion.potency
            // translations; this stub appends the plain number, so amplifier 1 shows " 2".
            if (effect.getAmplifier() > 0) line.append(" " + (effect.getAmplifier() + 1));
            // Minecraft formats this through a translation and adds attribute lines below; here it
            // is raw minutes:seconds, e.g. 900 ticks gives " (0:45)".
            if (effect.getDuration() > 20) line.append(" (" + effect.getDuration() / 20 / 60 + ":" + String.format("%02d", effect.getDuration() / 20 % 60) + ")");
            tooltip.add(line.withStyle(effect.getEffect().m_19486_() ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
    }
}
