// Stand-in for net.minecraft.world.entity.Entity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Moving goes through move(), which the block collision shapes cut short; a base entity has no gravity of its own
// (living entities, items and projectiles add theirs). Nothing pathfinds. The level keeps the entity in its list until isRemoved().
public abstract class Entity implements Nameable, CommandSource, net.minecraftforge.common.capabilities.ICapabilityProvider {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean noGravity;
    private boolean invulnerable;
    /**
     * Glowing, invisibility, swimming, sprinting and shift-key flags are plain fields in this
     * stub. The game keeps them in the synched entity data that clients receive, and it does the
     * same for noGravity above.
     */
    private boolean glowingTag;
    private boolean invisible;
    private boolean swimming;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Pose pose = Pose.STANDING;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    public boolean f_19794_; // noPhysics
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public float f_19859_, f_19860_; // yRotO, xRotO
    public float f_19787_, f_19867_; // walkDist, walkDistO
    public int f_19797_; // tickCount
    public boolean f_19812_; // hasImpulse
    public boolean f_19864_; // hurtMarked
    public float f_19789_; // fallDistance
    public boolean horizontalCollision;
    protected final RandomSource f_19796_ = RandomSource.create();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();

    public SynchedEntityData getEntityData() {
        return f_19804_;
    }

    public abstract void m_7378_(CompoundTag tag);

    public abstract void m_7380_(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public EntityType<?> m_6095_() {
        return getType();
    }

    public Level level() {
        return level;
    }

    public Level m_9236_() {
        return level();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    // The client's copy of an entity takes the server entity's id.
    public void setId(int id) {
        this.id = id;
    }

    public int m_19879_() {
        return getId();
    }

    public UUID getUUID() {
        return uuid;
    }

    public UUID m_20148_() {
        return getUUID();
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public int getTickCount() {
        return f_19797_;
    }

    public RandomSource getRandom() {
        return f_19796_;
    }

    public RandomSource m_217043_() {
        return getRandom();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public DamageSources m_269291_() {
        return damageSources();
    }

    // --- position, motion and rotation

    public double getX() {
        return position.x;
    }

    public double m_20185_() {
        return getX();
    }

    public double getY() {
        return position.y;
    }

    public double m_20186_() {
        return getY();
    }

    public double getZ() {
        return position.z;
    }

    public double m_20189_() {
        return getZ();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public double m_20188_() {
        return getEyeY();
    }

    public double getXOld() {
        return f_19790_;
    }

    public double getYOld() {
        return f_19791_;
    }

    public double getZOld() {
        return f_19792_;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 m_20182_() {
        return position();
    }

    public BlockPos blockPosition() {
        return BlockPos.m_274561_(getX(), getY(), getZ());
    }

    public BlockPos m_20183_() {
        return blockPosition();
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition());
    }

    public int getBlockX() {
        return (int) Math.floor(getX());
    }

    public int m_146903_() {
        return getBlockX();
    }

    public int getBlockY() {
        return (int) Math.floor(getY());
    }

    public int m_146904_() {
        return getBlockY();
    }

    public int getBlockZ() {
        return (int) Math.floor(getZ());
    }

    public int m_146907_() {
        return getBlockZ();
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2.0f;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void m_6034_(double x, double y, double z) {
        setPos(x, y, z);
    }

    // Places the entity with its previous-tick values equal to the new ones, so nothing is interpolated.
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void m_6027_(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void m_20219_(Vec3 pos) {
        moveTo(pos);
    }

    public void teleportTo(double x, double y, double z) {
        // Moves the entity on any level, including a client one, and leaves passengers behind. The
        // game's base teleportTo does nothing outside a server level and moves passengers along.
        moveTo(x, y, z);
    }

    public void m_6021_(double x, double y, double z) {
        teleportTo(x, y, z);
    }

    // The movement, slowed by a block the entity is stuck in, is cut short by the block collision shapes; a blocked
    // axis loses its motion. Landing ends the fall (and hurts through causeFallDamage); moving down counts it.
    public void move(MoverType type, Vec3 movement) {
        // The MoverType argument is ignored here. The move never steps up onto a block or meets
        // the world border or solid entities such as boats, as moves in the game can.
        if (f_19794_) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        if (stuckSpeedMultiplier.length() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 moved = collide(movement);
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        f_19787_ += (float) Math.sqrt(moved.x * moved.x + moved.z * moved.z) * 0.6f;
        horizontalCollision = moved.x != movement.x || moved.z != movement.z;
        // Without vertical movement (just placed, or hovering), the entity stands on what lies right under its feet.
        onGround = movement.y < 0.0 ? moved.y != movement.y : movement.y == 0.0 && collide(new Vec3(0.0, -1.0E-6, 0.0)).y == 0.0;
        if (onGround) {
            if (f_19789_ > 0.0f) causeFallDamage(f_19789_, 1.0f, damageSources().source(DamageTypes.f_268671_));
            resetFallDistance();
        } else if (moved.y < 0.0) {
            f_19789_ -= (float) moved.y;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(moved.x != movement.x ? 0.0 : motion.x, moved.y != movement.y ? 0.0 : motion.y, moved.z != movement.z ? 0.0 : motion.z);
        checkInsideBlocks();
    }

    // Items and experience orbs fall and slide to rest: gravity, the move, then drag, stronger on the ground.
    protected void fallAndSlide() {
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        // Ground drag is fixed here, so ice and other slippery blocks change nothing. The game's
        // item and orb ticks take the friction of the block below.
        double drag = onGround() ? 0.588 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
    }

    // Each living player who is not a spectator and touches the box (inflated by a block) takes the entity, until it is gone.
    protected void touchPlayers(Consumer<Player> touch) {
        for (Player player : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0), p -> p.isAlive() && !p.isSpectator())) {
            touch.accept(player);
            if (isRemoved()) break;
        }
    }

    // Each axis in turn (up or down first, then the longer of x and z) goes as far as the shapes let it.
    protected Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<AABB> shapes = level.getBlockCollisions(this, box.expandTowards(movement));
        double dy = clip(shapes, box, 1, movement.y);
        box = box.move(0.0, dy, 0.0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx = xFirst ? clip(shapes, box, 0, movement.x) : 0.0;
        double dz = clip(shapes, box.move(dx, 0.0, 0.0), 2, movement.z);
        if (!xFirst) dx = clip(shapes, box.move(0.0, 0.0, dz), 0, movement.x);
        return new Vec3(dx, dy, dz);
    }

    // How far the box can go along one axis (0 x, 1 y, 2 z) before it meets one of the shapes.
    private static double clip(List<AABB> shapes, AABB box, int axis, double d) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (AABB s : shapes) {
            double[] slo = {s.minX, s.minY, s.minZ}, shi = {s.maxX, s.maxY, s.maxZ};
            boolean across = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && (shi[a] <= lo[a] + 1.0E-7 || slo[a] >= hi[a] - 1.0E-7)) across = false;
            }
            if (!across) continue;
            if (d > 0.0 && slo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, slo[axis] - hi[axis]);
            else if (d < 0.0 && shi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, shi[axis] - lo[axis]);
        }
        return d;
    }

    // The blocks the entity's box is inside of act on it (a cobweb makes it stuck).
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().inflate(-1.0E-7);
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    level.getBlockState(pos).entityInside(level, pos, this);
                }
            }
        }
    }

    // Landing after a fall: a plain entity takes no damage.
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public void makeStuckInBlock(BlockState state, Vec3 multiplier) {
        resetFallDistance();
        stuckSpeedMultiplier = multiplier;
    }

    public void m_7601_(BlockState state, Vec3 multiplier) {
        makeStuckInBlock(state, multiplier);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public Vec3 m_20184_() {
        return getDeltaMovement();
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20256_(Vec3 motion) {
        setDeltaMovement(motion);
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void m_20334_(double x, double y, double z) {
        setDeltaMovement(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        f_19812_ = true;
    }

    public float getYRot() {
        return yRot;
    }

    public float m_146908_() {
        return getYRot();
    }

    public void setYRot(float value) {
        if (Float.isFinite(value)) yRot = value;
    }

    public float getXRot() {
        return xRot;
    }

    public float m_146909_() {
        return getXRot();
    }

    public void setXRot(float value) {
        if (Float.isFinite(value)) xRot = value;
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public Direction m_6350_() {
        return getDirection();
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean m_20096_() {
        return onGround();
    }

    public void setOnGround(boolean value) {
        onGround = value;
    }

    public boolean getHasImpulse() {
        return f_19812_;
    }

    public void setHasImpulse(boolean value) {
        f_19812_ = value;
    }

    public boolean getHurtMarked() {
        return f_19864_;
    }

    public void setHurtMarked(boolean value) {
        f_19864_ = value;
    }

    public boolean getNoPhysics() {
        return f_19794_;
    }

    public void setNoPhysics(boolean value) {
        f_19794_ = value;
    }

    public float getFallDistance() {
        return f_19789_;
    }

    public void setFallDistance(float value) {
        f_19789_ = value;
    }

    public void resetFallDistance() {
        f_19789_ = 0.0f;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean m_20068_() {
        return isNoGravity();
    }

    public void setNoGravity(boolean value) {
        noGravity = value;
    }

    public void m_20242_(boolean value) {
        setNoGravity(value);
    }

    // --- size, eyes and look

    public float getBbWidth() {
        // Size always comes from the type here, so pose changes, babies and other per-entity
        // dimension changes in the game never alter the box or the eye height.
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float m_20206_() {
        return getBbHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB m_20191_() {
        return getBoundingBox();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 m_146892_() {
        return getEyePosition();
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = f_19854_ + (getX() - f_19854_) * partialTick;
        double y = f_19855_ + (getY() - f_19855_) * partialTick + getEyeHeight();
        double z = f_19856_ + (getZ() - f_19856_) * partialTick;
        return new Vec3(x, y, z);
    }

    public Vec3 m_20299_(float partialTick) {
        return getEyePosition(partialTick);
    }

    // Unit vector from the pitch (xRot) and yaw (yRot) in degrees; yaw 0 looks along +z.
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getYRot());
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20154_() {
        return getLookAngle();
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public float m_20270_(Entity other) {
        return distanceTo(other);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20275_(double x, double y, double z) {
        return distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double m_20280_(Entity other) {
        return distanceToSqr(other);
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double m_20238_(Vec3 pos) {
        return distanceToSqr(pos);
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_6783_(double distanceSqr) {
        // The game instead scales the mean of all three box sides by 64 and by the view-scale
        // setting.
        double range = (getBbWidth() + getBbHeight()) / 2.0 * 64.0;
        return distanceSqr < range * range;
    }

    // --- fluids and blocks at the entity's position

    public boolean isInWater() {
        // Only the block at the feet is looked at. The game tracks water over the whole box, fluid
        // height included, during its tick.
        if (level == null) return false;
        var fluid = level.getBlockState(blockPosition()).m_60819_().m_76152_();
        return fluid == Fluids.f_76193_ || fluid == Fluids.f_76192_;
    }

    public boolean m_20069_() {
        return isInWater();
    }

    public boolean m_20077_() {
        if (level == null) return false;
        var fluid = level.getBlockState(blockPosition()).m_60819_().m_76152_();
        return fluid == Fluids.f_76195_ || fluid == Fluids.f_76194_;
    }

    // True while the block at eye height is neither air nor a fluid.
    public boolean isInsideSolidBlock() {
        if (level == null) return false;
        // Any non-air block without fluid counts, such as a torch. The game counts only
        // suffocating blocks whose shape meets the eye box, and never while noPhysics is set.
        BlockState state = level.getBlockState(BlockPos.m_274561_(getX(), getEyeY(), getZ()));
        return !state.isAir() && state.m_60819_().m_76178_();
    }

    // --- flags

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose value) {
        pose = value;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean m_6047_() {
        return isCrouching();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean m_6144_() {
        return isShiftKeyDown();
    }

    public void setShiftKeyDown(boolean value) {
        shiftKeyDown = value;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean m_20142_() {
        return isSprinting();
    }

    public void setSprinting(boolean value) {
        sprinting = value;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean value) {
        swimming = value;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean m_20145_() {
        return isInvisible();
    }

    public void setInvisible(boolean value) {
        invisible = value;
    }

    public void m_6842_(boolean value) {
        setInvisible(value);
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public boolean m_142038_() {
        return hasGlowingTag();
    }

    public void setGlowingTag(boolean value) {
        glowingTag = value;
    }

    public void m_146915_(boolean value) {
        setGlowingTag(value);
    }

    public boolean isCurrentlyGlowing() {
        return hasGlowingTag();
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean value) {
        invulnerable = value;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean m_5833_() {
        return isSpectator();
    }

    // --- fire and freezing

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        remainingFireTicks = ticks;
    }

    public void m_20254_(int seconds) {
        // Fire protection never shortens the burn here, as it does for living entities in the
        // game.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public void m_20095_() {
        clearFire();
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    public int m_146891_() {
        return 140;
    }

    // --- damage and removal

    public boolean isInvulnerableTo(DamageSource source) {
        // Only the generic kill type gets past the invulnerable flag here. The game also lets
        // through types tagged as bypassing invulnerability and creative players, and spares
        // fire-immune entities from fire.
        return isRemoved() || invulnerable && !source.m_276093_(DamageTypes.GENERIC_KILL);
    }

    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) f_19864_ = true;
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return hurt(source, amount);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean m_6084_() {
        return isAlive();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean m_213877_() {
        return isRemoved();
    }

    public void remove(RemovalReason reason) {
        // Only the reason is recorded. The game's removal also dismounts riders and passengers and
        // tells the level callback.
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void m_146870_() {
        discard();
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void m_6074_() {
        kill();
    }

    // --- names and messages

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component m_7755_() {
        return getName();
    }

    public Component getDisplayName() {
        // No team formatting, hover event or click insertion is added, unlike the game.
        return getName().copy();
    }

    public Component m_5446_() {
        return getDisplayName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    // --- interaction and drops

    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        // Forge's drop capture is not consulted, so the item always goes straight into the level.
        if (stack.isEmpty() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.m_32010_(10);
        level.addFreshEntity(item);
        return item;
    }

    public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack);
    }

    public Packet<ClientGamePacketListener> createAddEntityPacket() {
        return new ClientboundAddEntityPacket(this);
    }

    // --- ticking

    public void m_8119_() {
        f_19854_ = f_19790_ = getX();
        f_19855_ = f_19791_ = getY();
        f_19856_ = f_19792_ = getZ();
        f_19859_ = getYRot();
        f_19860_ = getXRot();
        f_19867_ = f_19787_;
        f_19797_++;
        // Fire burns down on both sides here, while the game clears it on the client. The game's
        // base tick also handles lava and falling out of the world, which this tick skips.
        if (remainingFireTicks > 0) {
            if (isInWater()) {
                remainingFireTicks = 0;
            } else {
                if (remainingFireTicks % 20 == 0) m_6469_(damageSources().onFire(), 1.0f);
                remainingFireTicks--;
            }
        }
    }

    // --- saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Air, ticks frozen, tags, passengers, silence and portal cooldown are not saved here,
        // unlike the game.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", f_19789_);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", Component.Serializer.m_130703_(customName));
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", glowingTag);
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
        m_7380_(tag);
        return tag;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        return saveWithoutId(tag);
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        ListTag rotation = tag.getList("Rotation", 5);
        // Loading does no checks here. The game zeroes any motion axis above 10, clamps the
        // position into the world and rejects non-finite positions or rotations.
        setDeltaMovement(num(motion, 0), num(motion, 1), num(motion, 2));
        moveTo(num(pos, 0), num(pos, 1), num(pos, 2), (float) num(rotation, 0), (float) num(rotation, 1));
        f_19789_ = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName", 8)) customName = Component.Serializer.m_130701_(tag.getString("CustomName"));
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        if (tag.contains("ForgeData", 10)) persistentData = tag.getCompound("ForgeData").copy();
        m_7378_(tag);
    }

    public void m_20258_(CompoundTag tag) {
        load(tag);
    }

    private static double num(ListTag list, int i) {
        return i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
