// Stand-in for net.minecraft.client.gui.screens.inventory.ContainerScreen (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

// The screen of a chest's menu: its title, the inventory label and the slots (nothing is drawn).
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
