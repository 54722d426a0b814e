// Stand-in for net.minecraft.world.item.ElytraItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isFlyEnabled(ItemStack stack) {
        return stack.getDamageValue() < stack.getMaxDamage() - 1;
    }
}
