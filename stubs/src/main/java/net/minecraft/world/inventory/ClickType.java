// Stand-in for net.minecraft.world.inventory.ClickType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    THROW
}
