// Stand-in for net.minecraft.client.renderer.item.ClampedItemPropertyFunction (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

    default float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return Math.max(0.0f, Math.min(1.0f, unclampedCall(stack, level, entity, seed)));
    }
}
