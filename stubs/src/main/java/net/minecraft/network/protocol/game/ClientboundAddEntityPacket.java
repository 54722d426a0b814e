// Stand-in for net.minecraft.network.protocol.game.ClientboundAddEntityPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// What a client needs to make its own copy of an entity: type, id, UUID, position, rotation and motion, taken when the
// packet is made (a player's profile too, which the host sends in its player info packet).
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final GameProfile profile;
    private final double x, y, z;
    private final float yRot, xRot, yHeadRot;
    private final Vec3 motion;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.profile = entity instanceof Player p ? p.getGameProfile() : null;
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.yRot = entity.getYRot();
        this.xRot = entity.getXRot();
        this.yHeadRot = entity instanceof LivingEntity living ? living.getYHeadRot() : entity.getYRot();
        this.motion = entity.getDeltaMovement();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public GameProfile getProfile() { return profile; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public Vec3 getMotion() { return motion; }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }

    @Override
    public String toString() {
        return "AddEntity[" + id + "]";
    }
}
