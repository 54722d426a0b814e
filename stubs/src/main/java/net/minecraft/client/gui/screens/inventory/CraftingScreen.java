// Stand-in for net.minecraft.client.gui.screens.inventory.CraftingScreen (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

// The screen of the crafting table's menu: its title, the inventory label and the slots (nothing is drawn).
public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
