// Stand-in for net.minecraft.world.MenuProvider (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

// The host calls m_7208_ / m_5446_; implementors may override either name.
public interface MenuProvider {
    default AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }

    default AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory, player);
    }

    default Component getDisplayName() {
        return Component.empty();
    }

    default Component m_5446_() {
        return getDisplayName();
    }
}
