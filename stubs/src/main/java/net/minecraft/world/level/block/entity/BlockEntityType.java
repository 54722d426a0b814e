// Stand-in for net.minecraft.world.level.block.entity.BlockEntityType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST =
        register("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST).build(null));
    public static final BlockEntityType<FurnaceBlockEntity> FURNACE =
        register("furnace", Builder.of(FurnaceBlockEntity::new, Blocks.FURNACE).build(null));
    public static final BlockEntityType<JukeboxBlockEntity> JUKEBOX =
        register("jukebox", Builder.of(JukeboxBlockEntity::new, Blocks.JUKEBOX).build(null));
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND =
        register("brewing_stand", Builder.of(BrewingStandBlockEntity::new, Blocks.BREWING_STAND).build(null));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    // The data-fixer type is not used.
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BlockEntityType<T> type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, type);
    }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    public static ResourceLocation getKey(BlockEntityType<?> type) { return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws IllegalArgumentException when a block is passed twice, but vanilla
            // builds this set with ImmutableSet.copyOf, which drops duplicates.
            return new Builder<>(factory, Set.of(blocks));
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return of(factory, blocks);
        }

        public BlockEntityType<T> build(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }

        public BlockEntityType<T> m_58966_(Object dataType) { return build(dataType); }
    }
}
