// Stand-in for Forge's SimpleChannel (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

// Every message is encoded into bytes (a varint index, then the message's own fields), and the other side decodes
// them and runs the handler. The launcher moves the bytes through DELIVERY; with none set, server-bound messages
// are received at once as from the first player on the server, and client-bound ones are only encoded.
public class SimpleChannel {
    public interface Delivery {
        void toServer(SimpleChannel channel, byte[] bytes);

        void toClient(SimpleChannel channel, ServerPlayer player, byte[] bytes);
    }

    public static Delivery delivery;

    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    // The launcher checks this before joining a player: both sides must accept the channel's version.
    public boolean acceptsVersion(String remoteVersion) {
        return clientAcceptedVersions.test(remoteVersion) && serverAcceptedVersions.test(remoteVersion);
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Codec<M> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    @SuppressWarnings("unchecked")
    public <M> byte[] encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeVarInt(codec.index());
        codec.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    // Decodes the bytes and runs the message's handler on the receiving side; returns whether the handler marked it handled.
    @SuppressWarnings("unchecked")
    public boolean receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        Codec<Object> codec = (Codec<Object>) byIndex.get(buf.readVarInt());
        if (codec == null) throw new IllegalStateException("Unknown message index on " + name);
        Object message = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        codec.handler().accept(message, () -> context);
        return context.getPacketHandled();
    }

    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message);
        if (delivery != null) {
            delivery.toServer(this, bytes);
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return;
        receive(bytes, NetworkDirection.PLAY_TO_SERVER, server.getPlayerList().getPlayers().get(0));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message);
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer player : target.getPlayers()) {
            if (delivery != null) delivery.toClient(this, player, bytes);
        }
    }
}
