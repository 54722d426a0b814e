// Stand-in for net.minecraft.world.Container (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Implementors give the readable members; the obfuscated ones delegate to them (the host calls those).
public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int count);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    default int getMaxStackSize() {
        return 64;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default int countItem(Item item) {
        int total = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.getItem() == item) total += stack.getCount();
        }
        return total;
    }

    default int m_6643_() { return getContainerSize(); }

    default boolean m_7983_() { return isEmpty(); }

    default ItemStack m_8020_(int slot) { return getItem(slot); }

    default ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }

    default ItemStack m_8016_(int slot) { return removeItemNoUpdate(slot); }

    default void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }

    default void m_6596_() { setChanged(); }

    default boolean m_6542_(Player player) { return stillValid(player); }

    default void m_6211_() { clearContent(); }

    default int m_6893_() { return getMaxStackSize(); }

    default boolean m_7013_(int slot, ItemStack stack) { return canPlaceItem(slot, stack); }
}
