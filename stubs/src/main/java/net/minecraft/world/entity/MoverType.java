// Stand-in for net.minecraft.world.entity.MoverType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
