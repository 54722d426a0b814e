// Stand-in for net.minecraft.world.item.BlockItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

// The item form of a block: used on a block, it places its block there.
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Block m_40614_() {
        return getBlock();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    // The block goes there if it can stand there. Forge: on the server the placement is an EntityPlaceEvent, and a
    // cancelled one is undone.
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        BlockState replaced = level.getBlockState(pos);
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
        if (!level.isClientSide && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level, pos, replaced), against, player, state))) {
            level.setBlock(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.getAbilities().f_35937_) context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
