// Stand-in for net.minecraft.world.level.block.Block (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { createBlockStateDefinition(builder); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    protected final void m_49959_(BlockState state) { registerDefaultState(state); }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public final BlockState m_49966_() { return defaultBlockState(); }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public StateDefinition<Block, BlockState> m_49965_() { return getStateDefinition(); }

    public BlockState m_5573_(BlockPlaceContext context) { return getStateForPlacement(context); }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    // Forge: flammable blocks are the ones lava can ignite.
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return properties.ignitedByLava;
    }

    public boolean isInTag(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(this).is(tag); }

    // Sizes in sixteenths of a block.
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return box(x1, y1, z1, x2, y2, z2);
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.m_40614_() : Blocks.AIR;
    }

    public static Block m_49814_(Item item) { return byItem(item); }

    // The registered block item that places this block.
    @Override
    public Item asItem() {
        // This scans every registered item on each call, where Minecraft looks the block up in its
        // table of block items.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.m_40614_() == this) return item;
        }
        return Items.AIR;
    }

    // Without loot tables a block drops its own item, unless it has none or no loot table.
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // The item appears exactly at the block's centre, where Minecraft's dropped items get a
        // small random offset.
        if (level.isClientSide || state.getBlock().properties.noLootTable) return;
        Item item = state.getBlock().asItem();
        if (item == Items.AIR) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
