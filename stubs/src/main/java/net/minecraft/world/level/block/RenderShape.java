// Stand-in for net.minecraft.world.level.block.RenderShape (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
