// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;

// The client end of the vanilla game packets the project sends.
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        if (minecraft.f_91073_ != null) packet.getEntityIds().forEach(minecraft.f_91073_::hideEntity);
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        if (minecraft.f_91073_ != null) minecraft.f_91073_.showEntity(packet.getId());
    }

    @Override
    public void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
        minecraft.soundManager.stop(packet.getName(), packet.getSource());
    }
}
