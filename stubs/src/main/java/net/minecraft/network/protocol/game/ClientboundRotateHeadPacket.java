// Stand-in for net.minecraft.network.protocol.game.ClientboundRotateHeadPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * The head angle is a float here, where the game's packet takes and returns a byte.
 */
public class ClientboundRotateHeadPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final float yHeadRot;

    public ClientboundRotateHeadPacket(Entity entity, float yHeadRot) {
        this.id = entity.getId();
        this.yHeadRot = yHeadRot;
    }

    public int getId() { return id; }
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRotateMob(this);
    }
}
