// Stand-in for net.minecraft.world.level.block.StainedGlassBlock (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(Properties properties) {
        super(properties);
    }
}
