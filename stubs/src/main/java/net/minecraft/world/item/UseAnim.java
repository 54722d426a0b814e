// Stand-in for net.minecraft.world.item.UseAnim (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS,
    TOOT_HORN,
    BRUSH
}
