// Stand-in for net.minecraft.world.level.Level (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

// A level holds its block states by position (an unset position holds the ground, or air), its block entities by
// position, its entities by id and UUID, its time, weather and random. The server and client
// levels add their own bits; the server level calls tickTime() and tickBlocks() each tick.
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46428_ = OVERWORLD;
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46429_ = NETHER;
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> f_46430_ = END;

    public final boolean isClientSide;
    public final boolean f_46443_;
    public final RandomSource random;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    protected final PrimaryLevelData levelData = new PrimaryLevelData();
    protected MinecraftServer server;
    private RegistryAccess registryAccess;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private final Set<BlockPos> randomlyTicking = new HashSet<>();

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        // The dimension type is chosen from the key alone: the nether and the end get fixed types
        // and every other key gets the overworld's. In Minecraft, a level receives its type from
        // the dimension type registry.
        this(dimension, dimension == NETHER ? new DimensionType(0, 256, false, true)
            : dimension == END ? new DimensionType(0, 256, false, false)
            : new DimensionType(-64, 384, true, false), isClientSide);
    }

    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
        this.random = RandomSource.create();
        this.f_46441_ = random;
    }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public ResourceKey<Level> m_46472_() { return dimension(); }

    public DimensionType dimensionType() { return dimensionType; }

    public LevelData getLevelData() { return levelData; }

    public LevelData m_6106_() { return getLevelData(); }

    public MinecraftServer getServer() { return server; }

    public MinecraftServer m_7654_() { return getServer(); }

    private final net.minecraft.world.item.crafting.RecipeManager localRecipes = new net.minecraft.world.item.crafting.RecipeManager();

    // The server's recipes; a level without a server (client side) keeps its own.
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server != null ? server.getRecipeManager() : localRecipes; }

    public RegistryAccess registryAccess() {
        if (server != null) return server.registryAccess();
        if (registryAccess == null) registryAccess = new RegistryAccess.ImmutableRegistryAccess();
        return registryAccess;
    }

    public RegistryAccess m_9598_() { return registryAccess(); }

    public <T> HolderLookup.RegistryLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    public <T> HolderLookup.RegistryLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return holderLookup(key); }

    public DamageSources damageSources() { return damageSources; }

    public DamageSources m_269111_() { return damageSources(); }

    // Time and weather

    public long getGameTime() { return gameTime; }

    public long m_46467_() { return getGameTime(); }

    public long getDayTime() { return dayTime; }

    public long m_46468_() { return getDayTime(); }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /**
     * Both clocks advance on each call. Minecraft's server level advances the day time only while
     * the daylight cycle game rule is on.
     */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public boolean isRaining() { return dimensionType.hasSkyLight() && levelData.isRaining(); }

    public boolean isThundering() { return isRaining() && levelData.isThundering(); }

    public boolean m_46470_() { return isThundering(); }

    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }

    public boolean m_46758_(BlockPos pos) { return isRainingAt(pos); }

    // Build range

    public int getMinBuildHeight() { return dimensionType.minY(); }

    public int m_141937_() { return getMinBuildHeight(); }

    public int getHeight() { return dimensionType.height(); }

    public int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    public int m_151558_() { return getMaxBuildHeight(); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    // Every position inside the build range is loaded.
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public boolean m_46805_(BlockPos pos) { return isLoaded(pos); }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the build range come back as air here, where Minecraft gives void air.
        BlockState state = blocks.get(pos);
        return state != null ? state : ground(pos);
    }

    // The overworld's plain flat ground, made for unset positions: stone up to y 59, dirt 60-62, grass at 63.
    private BlockState ground(BlockPos pos) {
        int y = pos.getY();
        if (!dimension.equals(OVERWORLD) || y >= 64 || y < getMinBuildHeight()) return Blocks.AIR.defaultBlockState();
        return (y == 63 ? Blocks.GRASS_BLOCK : y >= 60 ? Blocks.DIRT : Blocks.f_50069_).defaultBlockState();
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    // Flag 64 means the block is moved by a piston. The old block's onRemove and the new one's
    // onPlace run on the server, and the new state gets its block entity.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only flag 64 is read, so neighbours are not updated and nothing is sent to clients. In
        // Minecraft, flag 1 updates neighbours and flag 2 sends the change to clients.
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == ground(pos)) blocks.remove(pos);
        else blocks.put(pos, state);
        if (state.isRandomlyTicking()) randomlyTicking.add(pos);
        else randomlyTicking.remove(pos);
        boolean moving = (flags & 64) != 0;
        if (!isClientSide) old.getBlock().m_6810_(old, this, pos, state, moving);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return true;
        if (!isClientSide) state.getBlock().m_6807_(state, this, pos, old, moving);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.isRemoved() || !be.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).m_142194_(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlockAndUpdate(pos, state); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This always leaves air, where Minecraft leaves the block of the position's fluid, so
        // there a waterlogged block is replaced by water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) { return removeBlock(pos, isMoving); }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }

    // The block drops its item (when asked) and leaves air.
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        // The breaker is ignored, no break-effect level event is sent, and the block always
        // becomes air, where Minecraft leaves the position's fluid.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    // Only a block entity whose position holds a block with block entities is kept.
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        if (old != be) be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockEntity> blockEntities() { return Collections.unmodifiableMap(blockEntities); }

    /**
     * This builds a new chunk object on each call, instead of returning a loaded chunk as
     * Minecraft does.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    public void m_186460_(BlockPos pos, Block block, int delay) { scheduleTick(pos, block, delay); }

    // Runs the block ticks that are due and the random ticks (on the server), then the block entity tickers. A randomly
    // ticking block gets a random tick with vanilla's chance, 3 in 4096 a tick (3 picks in a 16x16x16 section).
    public void tickBlocks() {
        if (this instanceof ServerLevel serverLevel) {
            for (BlockPos pos : new ArrayList<>(randomlyTicking)) {
                BlockState state = getBlockState(pos);
                if (random.nextInt(4096) < 3 && state.isRandomlyTicking()) state.getBlock().m_213898_(state, serverLevel, pos, random);
            }
            List<ScheduledTick> due = new ArrayList<>();
            for (Iterator<ScheduledTick> it = blockTicks.iterator(); it.hasNext(); ) {
                ScheduledTick t = it.next();
                if (t.time() <= gameTime) {
                    due.add(t);
                    it.remove();
                }
            }
            for (ScheduledTick t : due) {
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) t.block().m_213897_(state, serverLevel, t.pos(), random);
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = getBlockState(be.getBlockPos());
            if (!be.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) tickBlockEntity(entityBlock, state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // Open sky: nothing above blocks light, and the dimension has no ceiling.
    public boolean canSeeSky(BlockPos pos) {
        if (dimensionType.hasCeiling()) return false;
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(above);
            if (!state.isAir() && !state.getBlock().m_7420_(state, this, above)) return false;
        }
        return true;
    }

    public boolean m_45527_(BlockPos pos) { return canSeeSky(pos); }

    // Walks the cells the segment crosses, in order, and returns the first block or fluid shape hit.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        if (d.length() > 1e-7) {
            int x = floor(from.x), y = floor(from.y), z = floor(from.z);
            int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
            double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
            double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
            double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
            double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
            double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
            double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
            while (true) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = getBlockState(pos);
                BlockHitResult blockHit = state.isAir() ? null : context.getBlockShape(state, this, pos).clip(from, to, pos);
                BlockHitResult fluidHit = context.getFluidShape(state.getFluidState(), this, pos).clip(from, to, pos);
                if (blockHit != null || fluidHit != null) {
                    if (blockHit == null) return fluidHit;
                    if (fluidHit == null) return blockHit;
                    return from.distanceToSqr(blockHit.getLocation()) <= from.distanceToSqr(fluidHit.getLocation()) ? blockHit : fluidHit;
                }
                if (tx > 1.0 && ty > 1.0 && tz > 1.0) break;
                if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
                else if (ty <= tz) { y += sy; ty += tdy; }
                else { z += sz; tz += tdz; }
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, nearest(back), BlockPos.m_274446_(to));
    }

    public BlockHitResult m_45547_(ClipContext context) { return clip(context); }

    private static int floor(double v) { return (int) Math.floor(v); }

    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ax >= ay && ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
        return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // True when no block collision shape overlaps the box.
    public boolean noCollision(Entity entity, AABB box) {
        for (AABB part : getBlockCollisions(entity, box)) {
            if (part.intersects(box)) return false;
        }
        return true;
    }

    // The collision shapes, in level coordinates, that the entity meets in the blocks around the box.
    public List<AABB> getBlockCollisions(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<AABB> out = new ArrayList<>();
        for (int x = floor(box.minX) - 1; x <= floor(box.maxX); x++) {
            for (int y = floor(box.minY) - 1; y <= floor(box.maxY); y++) {
                for (int z = floor(box.minZ) - 1; z <= floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(this, pos, context).toAabbs()) out.add(part.move(x, y, z));
                }
            }
        }
        return out;
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction other than NONE destroys with decay, and no game rule is read.
        // Minecraft picks the block interaction from the mob griefing and explosion drop decay
        // game rules, so there TNT by default destroys without decay.
        Explosion.BlockInteraction blocks = interaction == ExplosionInteraction.NONE
            ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, fire, interaction);
    }

    // Sounds and particles are neither played nor drawn.

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos, sound, source, volume, pitch);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    // Entities

    // Adds the entity unless one with its UUID is already here or an EntityJoinLevelEvent
    // listener cancels it.
    public boolean addFreshEntity(Entity entity) {
        Entity same = entitiesByUuid.get(entity.getUUID());
        if (same != null && same != entity && isLive(same)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    public boolean m_7967_(Entity entity) { return addFreshEntity(entity); }

    /**
     * Only the entity itself is added, where Minecraft also adds each of its passengers.
     */
    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    public void m_47205_(Entity entity) { addFreshEntityWithPassengers(entity); }

    private boolean isLive(Entity e) { return !e.m_213877_() && e.level() == this; }

    // The entities still in this level; removed ones and ones moved to another level are dropped.
    public List<Entity> getAllEntities() {
        entitiesById.values().removeIf(e -> !isLive(e));
        entitiesByUuid.values().removeIf(e -> !isLive(e));
        return new ArrayList<>(entitiesById.values());
    }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && isLive(e) ? e : null;
    }

    public Entity m_6815_(int id) { return getEntity(id); }

    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e != null && isLive(e) ? e : null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return getEntities(except, box, filter); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntitiesOfClass(type, box, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<? extends Player> m_6907_() { return players(); }

    public Player getPlayerByUUID(UUID uuid) { return getEntity(uuid) instanceof Player p ? p : null; }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
