// Stand-in for net.minecraft.world.item.BucketItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

// A filled bucket: used on a block, it pours its liquid block there (or beside the clicked face) and leaves an
// empty bucket, kept filled in creative. The liquid does not flow.
public class BucketItem extends Item {
    private final Block content;

    public BucketItem(Block content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.canPlace()) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = place.getClickedPos();
        Player player = context.getPlayer();
        if (!level.isClientSide) {
            level.setBlock(pos, content.defaultBlockState(), 11);
            if (player != null && !player.getAbilities().f_35937_) player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
