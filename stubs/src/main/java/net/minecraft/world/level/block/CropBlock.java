// Stand-in for net.minecraft.world.level.block.CropBlock (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    /**
     * No default state is registered here, where Minecraft's crop starts its default state at age
     * 0.
     */
    public CropBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    // A crop stands on farmland.
    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.getBlockState(pos.below()).is(Blocks.f_50093_); }

    public int getMaxAge() { return 7; }

    public boolean isMaxAge(BlockState state) { return state.getValue(AGE) >= getMaxAge(); }

    public boolean m_52307_(BlockState state) { return isMaxAge(state); }

    // Bone meal adds 2 to 5 ages, capped at the maximum.
    public void growCrops(Level level, BlockPos pos, BlockState state) {
        int age = Math.min(getMaxAge(), state.getValue(AGE) + 2 + level.random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), 2);
    }

    public void m_52263_(Level level, BlockPos pos, BlockState state) { growCrops(level, pos, state); }

    // Without light levels, a random tick grows the crop one age with a one-in-three chance.
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!isMaxAge(state) && random.nextInt(3) == 0) level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), 2);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) { return !isMaxAge(state); }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { growCrops(level, pos, state); }
}
