// Stand-in for Forge's PacketDistributor (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

// Each target resolves to the server players that receive the message (an empty list for SERVER, which goes the other way).
public class PacketDistributor<T> {
    // Host clients track an entity within their view distance; 10 chunks is the default.
    public static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(s -> List.of(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(s -> allPlayers(), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(s -> List.of(), NetworkDirection.PLAY_TO_SERVER);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(s -> tracking(s.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(s -> tracking(s.get(), true), NetworkDirection.PLAY_TO_CLIENT);

    private final Function<Supplier<T>, List<ServerPlayer>> resolver;
    private final NetworkDirection direction;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> resolver, NetworkDirection direction) {
        this.resolver = resolver;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(() -> null), direction);
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.getPlayerList().getPlayers());
    }

    /**
     * This stub picks players of the entity's level within a fixed 160-block radius. Forge instead
     * hands the packet to the server's entity tracker, whose reach follows the entity type's
     * tracking range and the view distance, so recipients can differ from Forge's.
     */
    private static List<ServerPlayer> tracking(Entity entity, boolean includeSelf) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer p : level.players()) {
                if (p == entity ? includeSelf : p.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) out.add(p);
            }
        }
        if (includeSelf && entity instanceof ServerPlayer self && !out.contains(self)) out.add(self);
        return out;
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> getPlayers() {
            return players.get();
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
