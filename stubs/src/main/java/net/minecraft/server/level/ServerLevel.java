// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.level;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private float sharedSpawnAngle;
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();
    /**
     * A single horizontal range serves every entity type in this stub. The game takes each entity
     * type's own tracking range, bounded by the view distance and by which chunks the player
     * tracks.
     */
    private static final double TRACKING_RANGE = 160.0;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder(server, dimension));
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder(server, dimension));
    }

    private static File dataFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path world = server.getWorldPath();
        if (world == null) {
            return null;
        }
        Path dir = dimension == Level.OVERWORLD ? world
            : world.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        return dir.resolve("data").toFile();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // This stub only stores the position and angle. The game also moves the spawn chunk ticket
        // and sends the new spawn position to every player's client.
        sharedSpawnPos = pos.immutable();
        sharedSpawnAngle = angle;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players();
    }

    public Entity m_8791_(UUID uuid) {
        return getEntity(uuid);
    }

    // Nothing is drawn: returns how many players are close enough (32 blocks) to have seen it.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                seen++;
            }
        }
        return seen;
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        return sendParticles(type, x, y, z, count, dx, dy, dz, speed);
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        entity.setLevel(this);
        addFreshEntity(entity);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    // The players in range start tracking a new entity at once.
    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (added) updateTracking();
        return added;
    }

    // One level tick: time, due block ticks and block entity tickers, then every entity except the players
    // (the server ticks those itself), then tracking and the tracked entities' changes sent to the players' clients.
    public void tick(BooleanSupplier haveTime) {
        tickTime();
        tickBlocks();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved()) {
                tickNonPassenger(entity);
            }
        }
        updateTracking();
        // Every tracked entity's full state is resent on every tick here. The game sends updates
        // at each entity type's update interval and sends only the parts that changed.
        tracked.forEach((player, seen) -> {
            if (player.connection != null) seen.forEach(entity -> sendChanges(player.connection, entity));
        });
    }

    // Each player tracks the other entities of this level within 160 blocks (horizontally): on start the
    // client gets the add-entity and entity data packets and PlayerEvent.StartTracking fires; on stop it gets a
    // remove packet.
    public void updateTracking() {
        List<Entity> all = getAllEntities();
        List<ServerPlayer> here = players();
        tracked.keySet().removeIf(p -> !here.contains(p));
        for (ServerPlayer player : here) {
            Set<Entity> seen = tracked.computeIfAbsent(player, p -> new HashSet<>());
            for (Entity entity : all) {
                double dx = entity.getX() - player.getX();
                double dz = entity.getZ() - player.getZ();
                boolean inRange = entity != player && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE;
                if (inRange && seen.add(entity)) {
                    if (player.connection != null) {
                        player.connection.send(entity.createAddEntityPacket());
                        player.connection.send(new ClientboundSetEntityDataPacket(entity));
                    }
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!inRange && seen.remove(entity) && player.connection != null) {
                    player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
                }
            }
            seen.removeIf(e -> {
                boolean gone = !all.contains(e);
                if (gone && player.connection != null) {
                    player.connection.send(new ClientboundRemoveEntitiesPacket(e.getId()));
                }
                return gone;
            });
        }
    }

    // What a tracking client gets each tick of an entity: position and rotation, motion, head rotation, synced data.
    private static void sendChanges(ServerGamePacketListenerImpl connection, Entity entity) {
        connection.send(new ClientboundTeleportEntityPacket(entity));
        connection.send(new ClientboundSetEntityMotionPacket(entity));
        if (entity instanceof LivingEntity living) connection.send(new ClientboundRotateHeadPacket(entity, living.getYHeadRot()));
        connection.send(new ClientboundSetEntityDataPacket(entity));
    }

    public void tickNonPassenger(Entity entity) {
        entity.m_8119_();
    }

    public void save() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(this));
        dataStorage.save();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
