// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

// The client end of the vanilla game packets: the client level's copies of the entities the server tracks for this
// client are made, filled and removed here (the client's own player is the launcher's to keep in step).
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // A copy of the entity with the id in this client's level that is not the client's own player, or null.
    private Entity copy(int id) {
        ClientLevel level = minecraft.f_91073_;
        Entity e = level == null ? null : level.getEntity(id);
        return e == minecraft.f_91074_ ? null : e;
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.getEntityIds()) {
            Entity e = copy(id);
            if (e != null) e.remove(Entity.RemovalReason.DISCARDED);
        }
    }

    // A new copy takes the place of one with the same id.
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ != null && minecraft.f_91074_.getId() == packet.getId()) return;
        Entity old = copy(packet.getId());
        if (old != null) old.remove(Entity.RemovalReason.DISCARDED);
        Entity e = packet.getProfile() != null ? new RemotePlayer(level, packet.getProfile()) : packet.getType().create(level);
        if (e == null) return;
        e.setId(packet.getId());
        e.m_20084_(packet.getUUID());
        e.moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        e.setDeltaMovement(packet.getMotion());
        if (e instanceof LivingEntity living) living.setYHeadRot(packet.getYHeadRot());
        level.addFreshEntity(e);
    }

    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        Entity e = copy(packet.getId());
        if (e == null) return;
        e.setPos(packet.getX(), packet.getY(), packet.getZ());
        e.setYRot(packet.getYRot());
        e.setXRot(packet.getXRot());
        e.setOnGround(packet.isOnGround());
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity e = copy(packet.getId());
        if (e != null) e.setDeltaMovement(packet.getMotion());
    }

    @Override
    public void handleRotateMob(ClientboundRotateHeadPacket packet) {
        if (copy(packet.getId()) instanceof LivingEntity living) living.setYHeadRot(packet.getYHeadRot());
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity e = copy(packet.getId());
        if (e != null) packet.applyTo(e);
    }

    @Override
    public void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
        minecraft.soundManager.stop(packet.getName(), packet.getSource());
    }
}
