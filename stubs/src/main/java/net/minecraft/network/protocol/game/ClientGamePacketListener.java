// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Every handler here is a default that does nothing; in the game these methods are abstract.
 */
public interface ClientGamePacketListener extends PacketListener {
    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
    }

    default void handleAddEntity(ClientboundAddEntityPacket packet) {
    }

    default void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
    }

    default void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
    }

    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
    }

    default void handleRotateMob(ClientboundRotateHeadPacket packet) {
    }

    default void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
    }
}
