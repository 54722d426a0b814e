// Stand-in for net.minecraft.world.entity.player.PlayerModelPart (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT
}
