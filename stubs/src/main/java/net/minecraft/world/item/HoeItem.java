// Stand-in for net.minecraft.world.item.HoeItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Used on the top or side of dirt or grass with air above, it tills it to farmland and wears by one.
public class HoeItem extends Item {
    public HoeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (context.getClickedFace() == Direction.DOWN || !level.getBlockState(pos.above()).isAir()
            || !state.is(Blocks.DIRT) && !state.is(Blocks.GRASS_BLOCK)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            level.setBlock(pos, Blocks.f_50093_.defaultBlockState(), 11);
            if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
