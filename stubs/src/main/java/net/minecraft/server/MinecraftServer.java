// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<TickTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Path serverDirectory;
    private final boolean dedicated;
    private int tickCount;
    private boolean running = true;
    /**
     * Messages go to standard output through this replaceable consumer, while the game's server
     * writes console messages to its log.
     */
    public Consumer<Component> consoleOutput = message -> System.out.println(message.getString());

    // serverDirectory may be null: saved data then stays in memory.
    public MinecraftServer(RegistryAccess.Frozen registryAccess, Path serverDirectory, boolean dedicated) {
        this.registryAccess = registryAccess;
        this.serverDirectory = serverDirectory;
        this.dedicated = dedicated;
    }

    // Adds a level and fires LevelEvent.Load for it; the overworld should come first.
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return getLevel(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Iterable<ServerLevel> m_129785_() {
        return getAllLevels();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public PlayerList m_6846_() {
        return getPlayerList();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RegistryAccess.Frozen m_206579_() {
        return registryAccess();
    }

    public Commands getCommands() {
        return commands;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public GameProfileCache m_129927_() {
        return getProfileCache();
    }

    public int getTickCount() {
        return tickCount;
    }

    public File getServerDirectory() {
        return serverDirectory == null ? new File(".") : serverDirectory.toFile();
    }

    // The world folder (saved data goes under it), or null to keep everything in memory.
    public Path getWorldPath() {
        return serverDirectory;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The wait argument is ignored in this stub. The game's halt also joins the server thread when
     * it is true.
     */
    public void halt(boolean wait) {
        running = false;
    }

    /**
     * In this stub every operator gets level 4. The game uses the permission level stored in that
     * operator's entry of the ops list.
     */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    /**
     * This stub always queues the task until the next runAllTasks. The game runs it at once when
     * called on the server thread outside task processing.
     */
    public void execute(Runnable task) {
        tell(new TickTask(tickCount, task));
    }

    // Runs every queued task whose tick has come.
    public void runAllTasks() {
        List<TickTask> later = new ArrayList<>();
        for (int n = pendingTasks.size(); n > 0; n--) {
            TickTask task = pendingTasks.poll();
            if (task.getTick() <= tickCount) {
                task.run();
            } else {
                later.add(task);
            }
        }
        pendingTasks.addAll(later);
    }

    // One server tick: the levels (entities and block entities), then each player, then the queued tasks.
    public void tickServer(BooleanSupplier haveTime) {
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.doTick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runAllTasks();
    }

    // Fires LevelEvent.Save for each level and writes its saved data.
    public boolean saveEverything() {
        // Unlike the game's saveEverything, this neither saves the player list nor writes chunks.
        // Only each level's Save event and data storage run.
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        return true;
    }

    public void stopServer() {
        running = false;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        saveEverything();
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        Vec3 pos = level == null ? new Vec3(0, 0, 0)
            : new Vec3(level.getSharedSpawnPos().getX(), level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ());
        return new CommandSourceStack(this, pos, level, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleOutput.accept(message);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
