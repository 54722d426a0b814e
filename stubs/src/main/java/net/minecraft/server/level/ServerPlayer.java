// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkHooks;

// Chat lines land in receivedMessages (from Player), action-bar lines in actionBarMessages.
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public final ServerPlayerGameMode f_8941_;
    public final List<Component> actionBarMessages = new ArrayList<>();
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.f_8924_ = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.f_8941_ = gameMode;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ServerLevel m_284548_() {
        return serverLevel();
    }

    public MinecraftServer getServer() {
        return server;
    }

    // The server's tick for this player: PlayerTickEvent START, the entity tick, PlayerTickEvent END.
    public void doTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel oldLevel = serverLevel();
        if (newLevel == oldLevel) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        ResourceKey<Level> from = oldLevel.dimension();
        moveTo(x, y, z, yRot, xRot);
        newLevel.addDuringTeleport(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, newLevel.dimension()));
    }

    public void m_8999_(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        teleportTo(newLevel, x, y, z, yRot, xRot);
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public boolean m_143403_(GameType gameType) {
        return setGameMode(gameType);
    }

    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            actionBarMessages.add(message);
        } else {
            super.displayClientMessage(message, false);
        }
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        NetworkHooks.openScreen(this, provider);
        return f_36096_ == null ? OptionalInt.empty() : OptionalInt.of(f_36096_.containerId);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), server.getProfilePermissions(getGameProfile()),
            getName().getString(), getDisplayName(), server, this);
    }

    // Copies what survives a respawn (everything when leaving the End), then fires PlayerEvent.Clone.
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
        // This stub copies the inventory and experience only when keepEverything is set. The game
        // also copies them on death when the keepInventory rule is on or the player is a
        // spectator.
        if (keepEverything) {
            for (int i = 0; i < that.getInventory().getContainerSize(); i++) {
                getInventory().setItem(i, that.getInventory().getItem(i));
            }
            setHealth(that.getHealth());
            getFoodData().setFoodLevel(that.getFoodData().getFoodLevel());
            getFoodData().setSaturation(that.getFoodData().getSaturationLevel());
            f_36078_ = that.f_36078_;
            f_36080_ = that.f_36080_;
            totalExperience = that.totalExperience;
        }
        CompoundTag old = that.getPersistentData();
        if (old.contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", old.getCompound("PlayerPersisted"));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    // Saved with the player: its level (PlayerList puts it back there) and game mode.
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.putString("Dimension", level().dimension().location().toString());
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().ordinal());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A stored id outside GameType's range throws here. The game's lookup by id falls back to
        // a default mode instead.
        if (tag.contains("playerGameType")) gameMode.setGameModeForPlayer(GameType.values()[tag.getInt("playerGameType")], null);
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + getGameProfile().getName() + "'/" + getId() + ", " + serverLevel().dimension().location() + "]";
    }
}
