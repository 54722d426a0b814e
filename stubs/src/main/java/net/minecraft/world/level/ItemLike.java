// Stand-in for net.minecraft.world.level.ItemLike (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();

    default Item m_5456_() { return asItem(); }
}
