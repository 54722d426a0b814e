// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

// Flies in a straight line by its motion each tick and hits the first entity on that line, up to the first block
// there, where it stops; Forge's impact event may cancel a hit. It is gone after 1200 ticks.
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() != null) cachedOwner = level().getEntity(ownerUUID);
        return cachedOwner;
    }

    protected boolean canHitEntity(Entity target) {
        return target.isAlive() && target.m_6087_() && !target.isSpectator() && target != getOwner();
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    // Per-tick change of motion (gravity, drag, push) after the move.
    protected Vec3 nextMotion(Vec3 motion) {
        return motion;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 1200) {
            discard();
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        BlockHitResult block = level().clip(new ClipContext(from, from.add(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 to = block.getLocation();
        if (!level().f_46443_) {
            EntityHitResult hit = ProjectileUtil.m_37287_(this, from, to, getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity, Double.MAX_VALUE);
            if (hit != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
                onHitEntity(hit);
                if (isRemoved()) return;
            }
        }
        setPos(to.x, to.y, to.z);
        setDeltaMovement(block.getType() == HitResult.Type.MISS ? nextMotion(motion) : Vec3.ZERO);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }
}
