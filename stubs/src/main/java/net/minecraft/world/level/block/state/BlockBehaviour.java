// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// The host calls the obfuscated names; each delegates to the readable one holding the default, so
// an override under either name takes effect.
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    /**
     * The shape is chosen here from the air flag. In the game, the base method always gives a full
     * block, and air blocks override it to give an empty shape.
     */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The caller's collision context is passed on to the outline shape here. The game's base
        // method asks for the outline shape with an empty context instead.
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.empty();
    }

    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return getOcclusionShape(state, level, pos);
    }

    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, CollisionContext.empty());
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return propagatesSkylightDown(state, level, pos);
    }

    // Light passes unless the block fills its whole cube.
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Blocks that cannot occlude always let light through, and other blocks are judged only by
        // whether their shape's bounding box fills the cube. A shape with gaps inside full bounds
        // therefore blocks light here. The game tests the exact shape for a full block, and it
        // also blocks light where the state holds a fluid, which this check ignores.
        if (!properties.canOcclude) return true;
        AABB b = m_5940_(state, level, pos, CollisionContext.empty()).bounds();
        return b == null || b.minX > 0 || b.minY > 0 || b.minZ > 0 || b.maxX < 1 || b.maxY < 1 || b.maxZ < 1;
    }

    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return canBeReplaced(state, context);
    }

    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // The place context is ignored, so only the replaceable flag counts. The game also refuses
        // when the held item is this block's own item.
        return properties.replaceable;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return canSurvive(state, level, pos);
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        onPlace(state, level, pos, oldState, movedByPiston);
    }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        onRemove(state, level, pos, newState, movedByPiston);
    }

    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        randomTick(state, level, pos, random);
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        entityInside(state, level, pos, entity);
    }

    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return use(state, level, pos, player, hand, hit);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public RenderShape m_7514_(BlockState state) { return getRenderShape(state); }

    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    public FluidState m_5888_(BlockState state) { return getFluidState(state); }

    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean replaceable;
        public boolean ignitedByLava;
        public boolean noLootTable;
        public boolean requiresCorrectToolForDrops;
        public boolean randomlyTicking;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public DyeColor mapColor;

        public static Properties of() { return new Properties(); }

        public static Properties m_284310_() { return of(); }

        public static Properties copy(BlockBehaviour block) {
            Properties o = block.properties, p = new Properties();
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.hasCollision = o.hasCollision;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.replaceable = o.replaceable;
            p.ignitedByLava = o.ignitedByLava;
            p.noLootTable = o.noLootTable;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.randomlyTicking = o.randomlyTicking;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            p.mapColor = o.mapColor;
            return p;
        }

        public static Properties m_60926_(BlockBehaviour block) { return copy(block); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) { return strength(destroyTime, explosionResistance); }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0.0F); }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60918_(SoundType soundType) { return sound(soundType); }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) { return lightLevel(lightEmission); }

        public Properties mapColor(DyeColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_284268_(DyeColor color) { return mapColor(color); }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties m_222994_() { return noLootTable(); }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.randomlyTicking = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        protected final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }

        public Block m_60734_() { return getBlock(); }

        public boolean is(Block block) { return owner == block; }

        public boolean m_60713_(Block block) { return is(block); }

        public boolean is(TagKey<Block> tag) { return owner.isInTag(tag); }

        public boolean m_204336_(TagKey<Block> tag) { return is(tag); }

        public boolean isAir() { return owner.properties.isAir; }

        public boolean m_60795_() { return isAir(); }

        // Solid when it is a real obstacle: collides, is not air, liquid or replaceable.
        public boolean isSolid() {
            // This is decided from the property flags alone, so a thin block that has collision
            // counts as solid. The game judges solidity from the size of the block's collision
            // shape.
            return !isAir() && owner.properties.hasCollision && !owner.properties.replaceable && getFluidState().isEmpty();
        }

        public boolean m_280296_() { return isSolid(); }

        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

        public boolean m_155947_() { return hasBlockEntity(); }

        public FluidState getFluidState() { return owner.m_5888_(asState()); }

        public FluidState m_60819_() { return getFluidState(); }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        public float m_60800_(BlockGetter level, BlockPos pos) { return getDestroySpeed(level, pos); }

        public float getExplosionResistance() { return owner.properties.explosionResistance; }

        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }

        public SoundType getSoundType() { return owner.properties.soundType; }

        public boolean isRandomlyTicking() { return owner.properties.randomlyTicking; }

        public RenderShape getRenderShape() { return owner.m_7514_(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5940_(asState(), level, pos, context);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5939_(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public void entityInside(Level level, BlockPos pos, Entity entity) {
            owner.m_7892_(asState(), level, pos, entity);
        }

        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return use(level, player, hand, hit);
        }

        public boolean canBeReplaced(BlockPlaceContext context) { return owner.m_6864_(asState(), context); }

        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.m_7898_(asState(), level, pos); }

        public boolean canBeReplaced() { return owner.properties.replaceable; }

        public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
            return owner.isFlammable(asState(), level, pos, face);
        }

        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

        public Map<Property<?>, Comparable<?>> getValues() { return values; }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return property.getValueClass().cast(v);
        }

        public <T extends Comparable<T>> T m_61143_(Property<T> property) { return getValue(property); }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            if (values.get(property).equals(value)) return asState();
            Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
            changed.put(property, value);
            BlockState state = owner.getStateDefinition().get(changed);
            if (state == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            }
            return state;
        }

        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
            return setValue(property, value);
        }

        @Override
        public String toString() {
            if (values.isEmpty()) return owner.toString();
            StringBuilder sb = new StringBuilder(owner.toString()).append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(String.valueOf(e.getValue()).toLowerCase(java.util.Locale.ROOT));
            }
            return sb.append(']').toString();
        }
    }
}
