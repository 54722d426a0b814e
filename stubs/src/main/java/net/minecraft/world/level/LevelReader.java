// Stand-in for net.minecraft.world.level.LevelReader (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
}
