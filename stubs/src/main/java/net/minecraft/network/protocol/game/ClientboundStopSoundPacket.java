// Stand-in for net.minecraft.network.protocol.game.ClientboundStopSoundPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    public ResourceLocation getName() {
        return name;
    }

    public SoundSource getSource() {
        return source;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleStopSoundEvent(this);
    }

    /**
     * The game's packet has no toString of its own; this one prints the sound name and source.
     */
    @Override
    public String toString() {
        return "StopSound[" + name + ", " + source + "]";
    }
}
