// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    // Each player's data as saved when it left: also in <world>/playerdata/<uuid>.dat when the server has a world folder.
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // Joins a player: its saved data and level, connection, list, join message, then PlayerLoggedInEvent.
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        server.getProfileCache().add(player.getGameProfile());
        if (player.connection == null) {
            new ServerGamePacketListenerImpl(server, player);
        }
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " joined the game").withStyle(ChatFormatting.YELLOW), false);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.serverLevel().removePlayerImmediately(player);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " left the game").withStyle(ChatFormatting.YELLOW), false);
    }

    // The player's NBT (its persistent data included) goes back onto it, and it is put in the level it was saved in.
    private void load(ServerPlayer player) {
        CompoundTag tag = savedPlayers.get(player.getUUID());
        File file = playerFile(player.getUUID());
        try {
            if (tag == null && file != null && file.exists()) tag = NbtIo.readCompressed(file);
        } catch (IOException e) {
            // Read and write failures throw here, while Minecraft's player data storage only logs
            // them.
            throw new IllegalStateException("Could not read player data " + file, e);
        }
        if (tag == null) return;
        player.load(tag);
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation(tag.getString("Dimension"))));
        if (level != null) player.setLevel(level);
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        savedPlayers.put(player.getUUID(), tag);
        File file = playerFile(player.getUUID());
        if (file == null) return;
        file.getParentFile().mkdirs();
        try {
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save player data " + file, e);
        }
    }

    private File playerFile(UUID id) {
        return server.getWorldPath() == null ? null : server.getWorldPath().resolve("playerdata").resolve(id + ".dat").toFile();
    }

    // After death (keepEverything false) or leaving the End (true): a new ServerPlayer takes the old one's place.
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        if (old.connection != null) {
            player.connection = old.connection;
            player.connection.player = player;
        } else {
            new ServerGamePacketListenerImpl(server, player);
        }
        player.restoreFrom(old, keepEverything);
        // Always the overworld's shared spawn here, never a bed or respawn anchor as in Minecraft.
        player.moveTo(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5, 0.0F, 0.0F);
        level.addNewPlayer(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public List<ServerPlayer> m_11314_() {
        return getPlayers();
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer m_11259_(UUID id) {
        return getPlayer(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) {
            player.connection.send(packet);
        }
    }

    public void op(GameProfile profile) {
        // Only a set of ids here, with no permission levels and no ops file as Minecraft's op list
        // has.
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
