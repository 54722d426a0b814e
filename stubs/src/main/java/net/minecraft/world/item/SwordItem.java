// Stand-in for net.minecraft.world.item.SwordItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
