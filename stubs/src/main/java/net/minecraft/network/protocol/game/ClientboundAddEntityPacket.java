// Stand-in for net.minecraft.network.protocol.game.ClientboundAddEntityPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;
    private final int id;

    public ClientboundAddEntityPacket(Entity entity) {
        this.entity = entity;
        this.id = entity.getId();
    }

    public int getId() {
        return id;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }

    @Override
    public String toString() {
        return "AddEntity[" + id + "]";
    }
}
