// Stand-in for net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;

/**
 * Ids are held in an unmodifiable List of Integer, where the game's packet keeps a fastutil
 * IntList.
 */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final List<Integer> entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = java.util.Arrays.stream(entityIds).boxed().toList();
    }

    public List<Integer> getEntityIds() {
        return entityIds;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveEntities(this);
    }

    @Override
    public String toString() {
        return "RemoveEntities" + entityIds;
    }
}
