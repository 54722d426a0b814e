// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// There is no wire: each packet is kept (the last 100) and handed to the client-side listener, if one is attached,
// through clientQueue (the client's queue of incoming packets, so they arrive in order with its other packets).
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    public ClientGamePacketListener clientListener;
    public Consumer<Runnable> clientQueue = Runnable::run;
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (sentPackets.size() >= 100) {
            sentPackets.remove(0);
        }
        sentPackets.add(packet);
        ClientGamePacketListener listener = clientListener;
        if (listener != null) {
            clientQueue.accept(() -> ((Packet<ClientGamePacketListener>) packet).handle(listener));
        }
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void disconnect(Component reason) {
        server.getPlayerList().remove(player);
    }
}
