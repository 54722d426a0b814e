// Stand-in for the game launcher (Minecraft 1.20.1 / Forge 47): loads the mod, runs a server and its players' clients, reads console lines.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterRecipeBookCategoriesEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

// Does the host's part: boot() loads the mod and starts the server; run(line) performs one console line.
public class Launcher {
    private static final String[] VANILLA = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.item.enchantment.Enchantments",
        "net.minecraft.world.item.alchemy.Potions", "net.minecraft.world.item.crafting.RecipeType",
        "net.minecraft.world.item.crafting.RecipeSerializer", "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
        "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes", "net.minecraftforge.common.ForgeMod"};
    private static final String HELP = """
        /<command>                 run a command as the current player (or the console when none)
                                   (the host's too: /give <player> <item>[{nbt}] [count])
        join <name>                join a player (an operator) with its client; it becomes the current player
        switch <name> | leave [name] | players
        press <key> | hold <key> | release <key>   key mapping by name (activate_power, key.jump, ...); press = hold 1 tick
                                   (holding forward, back, left, right or jump walks or jumps the player)
        keys                       list the key mappings
        sneak [on|off] | sprint [on|off] | look <x> <y> <z> | look <entity>
        give <item> [count] | hotbar <0-8> | swap | gamemode <survival|creative|adventure|spectator>
        use [ticks|hold] | release | useon <x> <y> <z> [face] | place <x> <y> <z> | useat <entity>
        attack <entity> | break <x> <y> <z> | drop [count] | tooltip [slot] | entities [radius]
        click <label> | clickslot <n> [right|shift] | type <text> | esc | screen | hud
        spawn <entity type> [x y z] | block <x> <y> <z> | chat <text> | status | inv | respawn
        tick [n] | wait <seconds> (ticks while that much real time passes) | realtime on|off | quit
        (<entity> is an entity id, a player name or an entity type id (nearest); coordinates may be ~ or ~n)""";

    static final class Client {
        final String name;
        final UUID id;
        Minecraft mc;
        final Queue<Runnable> inbox = new ArrayDeque<>();
        Screen shown;
        int openContainer = -1;

        Client(String name, UUID id) {
            this.name = name;
            this.id = id;
        }
    }

    // The mod is loaded once per JVM; each boot() after the first starts a new server for it.
    public static String modId;
    public static Object mod;
    public static final List<KeyMapping> modKeyMappings = new ArrayList<>();
    public static final Map<EntityType<?>, Object> renderers = new LinkedHashMap<>();
    private static DataPackRegistryEvent.NewRegistry dataPackRegistries;
    private static RegisterRecipeBookCategoriesEvent recipeBook;
    private static Minecraft bootMinecraft;
    public final boolean clientSide;
    public PrintStream out = System.out;
    public MinecraftServer server;
    private final Map<UUID, Client> clients = new LinkedHashMap<>();
    private final Queue<Runnable> serverInbox = new ArrayDeque<>();
    private final Map<List<Component>, Integer> printed = new IdentityHashMap<>();
    private Client current;
    private boolean realtime;
    private boolean quit;

    public Launcher(boolean clientSide) {
        this.clientSide = clientSide;
    }

    // Loads the mod (construction, subscribers, mod-bus events), the data and starts the server. worldDir may be null (memory only).
    public static Launcher boot(boolean clientSide, Path worldDir) throws Exception {
        return boot(clientSide, worldDir, System.out);
    }

    public static Launcher boot(boolean clientSide, Path worldDir, PrintStream out) throws Exception {
        loadMod(clientSide);
        Launcher launcher = new Launcher(clientSide);
        launcher.out = out;
        launcher.startServer(worldDir);
        return launcher;
    }

    public static void main(String[] args) throws Exception {
        if (!(Launcher.class.getClassLoader() instanceof ModClassLoader)) { // started without it (exec:java): again inside one
            ModClassLoader loader = new ModClassLoader(Launcher.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            loader.loadClass(Launcher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        List<String> list = Arrays.asList(args);
        int w = list.indexOf("--world");
        Launcher launcher = boot(!list.contains("--server"), w >= 0 ? Path.of(args[w + 1]) : null);
        launcher.realtime = list.contains("--realtime");
        launcher.console(System.in);
    }

    // ---- loading the mod

    public static synchronized void loadMod(boolean clientSide) throws Exception {
        if (mod != null) {
            if (clientSide != (FMLEnvironment.dist == Dist.CLIENT)) throw new IllegalStateException("The mod is loaded for the other side");
            return;
        }
        FMLEnvironment.dist = clientSide ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (clientSide) bootMinecraft = new Minecraft(); // the game's client exists before the mods load; the first player takes it
        ClassLoader loader = loader();
        for (String name : VANILLA) Class.forName(name, true, loader);
        List<Class<?>> found = scanModClasses(loader);
        Class<?> modClass = found.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
            .orElseThrow(() -> new IllegalStateException("No @Mod class on the class path"));
        modId = modClass.getAnnotation(Mod.class).value();
        ModLoadingContext.get().setActiveNamespace(modId);
        mod = modClass.getDeclaredConstructor().newInstance();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : found) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            Object target = kotlinObject(c);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(target != null ? target : c);
        }
        dataPackRegistries = post(modBus, new DataPackRegistryEvent.NewRegistry());
        for (Registry<?> registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry.key()));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent(livingTypes()));
        post(modBus, new FMLCommonSetupEvent()).runQueuedWork();
        if (!clientSide) return;
        modKeyMappings.addAll(post(modBus, new RegisterKeyMappingsEvent()).getMappings());
        EntityRenderersEvent.RegisterRenderers renderEvent = post(modBus, new EntityRenderersEvent.RegisterRenderers());
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : renderEvent.getRenderers().entrySet()) {
            try {
                renderers.put(e.getKey(), e.getValue().create(new EntityRendererProvider.Context()));
            } catch (RuntimeException ex) {
                System.err.println("[launcher] renderer for " + EntityType.getKey(e.getKey()) + " failed: " + ex);
            }
        }
        recipeBook = post(modBus, new RegisterRecipeBookCategoriesEvent());
        post(modBus, new FMLClientSetupEvent()).runQueuedWork();
    }

    private static <E extends Event> E post(IEventBus bus, E event) {
        bus.post(event);
        return event;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Launcher.class.getClassLoader();
    }

    private static Object kotlinObject(Class<?> c) {
        try {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            return Modifier.isStatic(f.getModifiers()) && f.getType() == c ? f.get(null) : null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    // The classes annotated @Mod or @Mod.EventBusSubscriber in the roots holding META-INF/mods.toml (or the whole class path).
    private static List<Class<?>> scanModClasses(ClassLoader loader) throws Exception {
        Set<Path> roots = new LinkedHashSet<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) roots.add(rootOf(tomls.nextElement(), "META-INF/mods.toml"));
        if (roots.isEmpty()) {
            if (loader instanceof URLClassLoader u) for (URL url : u.getURLs()) roots.add(Path.of(url.toURI()));
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) roots.add(Path.of(entry));
        }
        List<String> names = new ArrayList<>();
        byte[] marker = "net/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.ISO_8859_1);
        for (Path root : roots) {
            if (!Files.isDirectory(root) && !root.toString().endsWith(".jar")) continue;
            Path base = Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/");
            try (Stream<Path> files = Files.walk(base)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    if (contains(Files.readAllBytes(p), marker)) names.add(className(base.relativize(p).toString()));
                }
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) out.add(c);
            } catch (ClassNotFoundException | LinkageError ignored) {
                // not loadable here: not part of this run
            }
        }
        return out;
    }

    private static Path rootOf(URL url, String resource) throws Exception {
        String s = url.toString();
        if (s.startsWith("jar:")) return Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI());
        Path p = Path.of(url.toURI());
        for (int i = resource.split("/").length; i > 0; i--) p = p.getParent();
        return p;
    }

    private static String className(String path) {
        return path.replace('\\', '/').replace(".class", "").replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i <= data.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    // Every registered entity type whose entity is a living one.
    @SuppressWarnings("unchecked")
    private static List<EntityType<? extends LivingEntity>> livingTypes() {
        Level probe = new Level(Level.OVERWORLD, false);
        List<EntityType<? extends LivingEntity>> out = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            try {
                if (type == EntityType.f_20532_ || type.create(probe) instanceof LivingEntity) out.add((EntityType<? extends LivingEntity>) type);
            } catch (RuntimeException ignored) {
                // a type that can't be built without a real level is left out
            }
        }
        return out;
    }

    // ---- data and server

    public void startServer(Path worldDir) throws Exception {
        ResourceManager data = new MultiPackResourceManager(List.of(dataRoot()));
        RegistryAccess.ImmutableRegistryAccess access = new RegistryAccess.ImmutableRegistryAccess();
        for (DataPackRegistryEvent.NewRegistry.DataPackRegistryData<?> d : dataPackRegistries.getRegistries()) access.add(loadRegistry(data, d));
        server = new MinecraftServer(access, worldDir, !clientSide);
        server.consoleOutput = m -> out.println("[Server] " + m.getString());
        ServerLifecycleHooks.setCurrentServer(server);
        int tags = 0;
        for (Registry<?> registry : access.registries().toList()) tags += TagLoader.loadAndBind(data, registry).size();
        List<Recipe<?>> recipes = new ArrayList<>();
        Set<String> vanillaTypes = new TreeSet<>();
        data.listResources("recipes", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            ResourceLocation id = strip(file, "recipes");
            try {
                JsonObject json = readJson(res).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                if (type.getNamespace().equals("minecraft") && !BuiltInRegistries.RECIPE_SERIALIZER.containsKey(type)) vanillaTypes.add(type.toString());
                else recipes.add(RecipeManager.fromJson(id, json));
            } catch (Exception e) {
                System.err.println("[launcher] Parsing error loading recipe " + id + ": " + e);
            }
        });
        server.getRecipeManager().replaceRecipes(recipes);
        if (!vanillaTypes.isEmpty()) System.err.println("[launcher] Recipes of the vanilla types " + vanillaTypes + " are skipped: their crafting is not stood in");
        if (recipeBook != null) {
            for (Recipe<?> r : recipes) {
                if (recipeBook.getFinders().containsKey(r.getType())) recipeBook.getFinders().get(r.getType()).apply(r);
            }
        }
        AddReloadListenerEvent reload = post(MinecraftForge.EVENT_BUS, new AddReloadListenerEvent());
        for (PreparableReloadListener listener : reload.getListeners()) listener.onResourceManagerReload(data);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        for (Map.Entry<ResourceLocation, Resource> e : data.listResources("dimension", id -> id.getPath().endsWith(".json")).entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, strip(e.getKey(), "dimension"));
            if (server.getLevel(key) != null) continue;
            ResourceLocation type = new ResourceLocation(readJson(e.getValue()).getAsJsonObject().get("type").getAsString());
            Optional<Resource> typeJson = data.getResource(new ResourceLocation(type.getNamespace(), "dimension_type/" + type.getPath() + ".json"));
            server.addLevel(typeJson.isPresent() ? new ServerLevel(server, key, DimensionType.fromJson(readJson(typeJson.get()).getAsJsonObject()))
                : new ServerLevel(server, key));
        }
        SimpleChannel.delivery = new SimpleChannel.Delivery() {
            @Override
            public void toServer(SimpleChannel channel, byte[] bytes) {
                Client from = clientOf(Minecraft.getInstance());
                if (from != null) serverInbox.add(() -> {
                    ServerPlayer sender = server.getPlayerList().getPlayer(from.id);
                    if (sender != null) channel.receive(bytes, NetworkDirection.PLAY_TO_SERVER, sender);
                });
            }

            @Override
            public void toClient(SimpleChannel channel, ServerPlayer player, byte[] bytes) {
                Client to = clients.get(player.getUUID());
                if (to != null && to.mc != null) to.inbox.add(() -> channel.receive(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
            }
        };
        NetworkHooks.screenOpener = this::openScreenFor;
        out.println("Loaded mod " + modId + ": " + access.registries().filter(r -> dataPackRegistries.getRegistries().stream()
            .anyMatch(d -> d.key() == r.key())).mapToInt(Registry::size).sum() + " data-pack registry entries, " + recipes.size()
            + " recipes, " + tags + " tags, " + reload.getListeners().size() + " reload listeners; levels " + server.levelKeys().stream()
            .map(k -> k.location().toString()).toList() + (clientSide ? "" : " (dedicated server)") + ". Type 'help'.");
    }

    private Path dataRoot() throws Exception {
        String prop = System.getProperty("launcher.data");
        if (prop != null) return Path.of(prop);
        Path src = Path.of("src/main/resources/data");
        if (Files.isDirectory(src)) return src;
        URL url = loader().getResource("pack.mcmeta");
        if (url == null) throw new IllegalStateException("No data folder: neither src/main/resources/data nor pack.mcmeta on the class path");
        if (!url.toString().startsWith("jar:")) return Path.of(url.toURI()).resolveSibling("data");
        return FileSystems.newFileSystem(rootOf(url, "pack.mcmeta")).getPath("/data");
    }

    private static ResourceLocation strip(ResourceLocation file, String dir) {
        String path = file.getPath();
        return new ResourceLocation(file.getNamespace(), path.substring(dir.length() + 1, path.length() - ".json".length()));
    }

    private static JsonElement readJson(Resource resource) throws Exception {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        }
    }

    // data/<ns>/<registry namespace>/<registry path>/*.json (the namespace folder is left out for minecraft registries).
    private static <T> Registry<T> loadRegistry(ResourceManager data, DataPackRegistryEvent.NewRegistry.DataPackRegistryData<T> d) {
        MappedRegistry<T> registry = new MappedRegistry<>(d.key());
        ResourceLocation name = d.key().location();
        String dir = name.getNamespace().equals("minecraft") ? name.getPath() : name.getNamespace() + "/" + name.getPath();
        data.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            ResourceLocation id = strip(file, dir);
            try {
                d.codec().parse(JsonOps.INSTANCE, readJson(res))
                    .resultOrPartial(err -> System.err.println("[launcher] " + name + " entry " + id + ": " + err))
                    .ifPresent(value -> registry.register(id, value));
            } catch (Exception e) {
                System.err.println("[launcher] " + name + " entry " + id + ": " + e);
            }
        });
        return registry;
    }

    // ---- players and clients

    public ServerPlayer player(Client c) {
        return c == null ? null : server.getPlayerList().getPlayer(c.id);
    }

    public ServerPlayer currentPlayer() {
        return player(current);
    }

    private Client clientOf(Minecraft mc) {
        for (Client c : clients.values()) if (c.mc != null && c.mc == mc) return c;
        return null;
    }

    public ServerPlayer join(String name) {
        for (Client c : clients.values()) {
            if (c.name.equalsIgnoreCase(name)) {
                select(c);
                return player(c);
            }
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer sp = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().op(profile);
        Client c = new Client(name, profile.getId());
        clients.put(c.id, c);
        new ServerGamePacketListenerImpl(server, sp);
        if (clientSide) {
            c.mc = bootMinecraft != null ? bootMinecraft : new Minecraft();
            bootMinecraft = null;
            sp.connection.clientListener = c.mc.getConnection();
            sp.connection.clientQueue = c.inbox::add;
        }
        select(c);
        server.getPlayerList().placeNewPlayer(sp);
        syncClient(c);
        pump();
        return sp;
    }

    private void select(Client c) {
        current = c;
        if (c != null && c.mc != null) Minecraft.setInstance(c.mc);
    }

    public void leave(Client c) {
        if (c.mc != null && c.mc.f_91074_ != null) onClient(c, () -> MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(c.mc.f_91074_)));
        ServerPlayer sp = player(c);
        if (sp != null) server.getPlayerList().remove(sp);
        clients.remove(c.id);
        if (current == c) select(clients.values().stream().findFirst().orElse(null));
        pump();
    }

    private void onClient(Client c, Runnable body) {
        Minecraft.setInstance(c.mc);
        try {
            body.run();
        } finally {
            if (current != null && current.mc != null) Minecraft.setInstance(current.mc);
        }
    }

    // The client follows its server player: level (a new ClientLevel and LocalPlayer on a change or respawn), position,
    // look, motion, health, food, abilities, experience, inventory and the shift / sprint flags.
    private void syncClient(Client c) {
        ServerPlayer sp = player(c);
        if (c.mc == null || sp == null) return;
        LocalPlayer lp = c.mc.f_91074_;
        ClientLevel level = c.mc.f_91073_;
        if (level == null || level.getShownLevel() != sp.level()) {
            if (level != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            level = new ClientLevel(c.mc, sp.level());
            c.mc.f_91073_ = level;
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
            lp = null;
        }
        if (lp == null || lp.getId() != sp.getId()) {
            if (c.mc.f_91074_ != null) c.mc.f_91074_.remove(Entity.RemovalReason.DISCARDED);
            lp = new LocalPlayer(c.mc, level, sp.getGameProfile());
            lp.setId(sp.getId());
            level.addFreshEntity(lp);
            c.mc.f_91074_ = lp;
        }
        lp.setPos(sp.getX(), sp.getY(), sp.getZ());
        lp.setYRot(sp.getYRot());
        lp.setXRot(sp.getXRot());
        lp.setYHeadRot(sp.getYHeadRot());
        lp.setDeltaMovement(sp.getDeltaMovement());
        lp.setHealth(sp.getHealth());
        lp.getFoodData().setFoodLevel(sp.getFoodData().getFoodLevel());
        lp.getFoodData().setSaturation(sp.getFoodData().getSaturationLevel());
        lp.getAbilities().invulnerable = sp.getAbilities().invulnerable;
        lp.getAbilities().setFlying(sp.getAbilities().getFlying());
        lp.getAbilities().setMayfly(sp.getAbilities().getMayfly());
        lp.getAbilities().setInstabuild(sp.getAbilities().getInstabuild());
        lp.f_36078_ = sp.f_36078_;
        lp.f_36080_ = sp.f_36080_;
        lp.totalExperience = sp.totalExperience;
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            ItemStack s = sp.getInventory().getItem(i);
            if (!ItemStack.matches(s, lp.getInventory().getItem(i))) lp.getInventory().setItem(i, s.copy());
        }
        lp.getInventory().selected = sp.getInventory().selected;
        lp.setShiftKeyDown(sp.isShiftKeyDown());
        lp.setSprinting(sp.isSprinting());
    }

    // Delivers the queued packets both ways until none are left, keeps open menus in step, then prints what changed.
    public void pump() {
        for (int round = 0; round < 100; round++) {
            boolean any = false;
            for (Runnable r; (r = serverInbox.poll()) != null; any = true) r.run();
            for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) {
                if (sp.f_36096_ != null) sp.f_36096_.broadcastChanges();
            }
            for (Client c : List.copyOf(clients.values())) {
                if (c.inbox.isEmpty()) continue;
                any = true;
                onClient(c, () -> {
                    syncClient(c); // its level follows its player's before the packets sent there are handled
                    for (Runnable r; (r = c.inbox.poll()) != null; ) r.run();
                });
            }
            if (!any) break;
        }
        for (Client c : List.copyOf(clients.values())) closeIfHidden(c);
        report();
    }

    private void openScreenFor(ServerPlayer sp, AbstractContainerMenu menu, Component title, byte[] extraData) {
        Client c = clients.get(sp.getUUID());
        if (c == null || c.mc == null) return;
        c.inbox.add(() -> openClientScreen(c, menu.getType(), menu.containerId, title, extraData));
        menu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu m, int slot, ItemStack stack) {
                c.inbox.add(() -> {
                    AbstractContainerMenu cm = clientMenu(c, m.containerId);
                    if (cm != null && slot < cm.slots.size()) cm.getSlot(slot).set(stack.copy());
                });
            }

            @Override
            public void dataChanged(AbstractContainerMenu m, int index, int value) {
                c.inbox.add(() -> {
                    AbstractContainerMenu cm = clientMenu(c, m.containerId);
                    if (cm != null) cm.setData(index, value);
                });
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openClientScreen(Client c, MenuType<?> type, int containerId, Component title, byte[] extraData) {
        LocalPlayer lp = c.mc.f_91074_;
        AbstractContainerMenu menu = IForgeMenuType.createMenu((MenuType) type, containerId, lp.getInventory(), new FriendlyByteBuf(extraData));
        lp.f_36096_ = menu;
        if (MenuScreens.create(type, c.mc, menu, lp.getInventory(), title)) {
            c.openContainer = containerId;
        } else {
            out.println("[" + c.name + "] (no screen registered for menu " + BuiltInRegistries.MENU.getKey(type) + ")");
        }
    }

    private static AbstractContainerMenu clientMenu(Client c, int containerId) {
        AbstractContainerMenu m = c.mc.f_91074_ == null ? null : c.mc.f_91074_.f_36096_;
        return m != null && m.containerId == containerId ? m : null;
    }

    // A container screen the client no longer shows closes the server's menu.
    private void closeIfHidden(Client c) {
        if (c.openContainer < 0 || c.mc.screen instanceof AbstractContainerScreen<?> s && s.getMenu().containerId == c.openContainer) return;
        c.openContainer = -1;
        LocalPlayer lp = c.mc.f_91074_;
        if (lp != null && lp.f_36096_ != null) onClient(c, () -> lp.f_36096_.removed(lp));
        if (lp != null) lp.f_36096_ = null;
        ServerPlayer sp = player(c);
        if (sp == null || sp.f_36096_ == null) return;
        AbstractContainerMenu menu = sp.f_36096_;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(sp, menu));
        menu.removed(sp);
        sp.f_36096_ = null;
    }

    // ---- ticking

    // Each client's game ticks; the client tick events go to the current client alone, as the mod's client state
    // (the key states included) is one per program, which runs the current client.
    public void tick(int ticks) {
        for (int i = 0; i < ticks && !quit; i++) {
            movementInput();
            server.tickServer(() -> true);
            pump();
            for (Client c : List.copyOf(clients.values())) {
                if (c.mc == null) continue;
                onClient(c, () -> {
                    if (c == current) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    syncClient(c);
                    c.mc.tick();
                    if (c == current) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                });
                pump();
            }
        }
    }

    // The movement keys a client's player held reach its server player, as the client's movement packets would.
    private void movementInput() {
        for (Client c : clients.values()) {
            ServerPlayer sp = player(c);
            if (sp == null || c.mc == null || c.mc.f_91074_ == null) continue;
            sp.zza = c.mc.f_91074_.input.forwardImpulse;
            sp.xxa = c.mc.f_91074_.input.leftImpulse;
            sp.setJumping(c.mc.f_91074_.input.jumping);
        }
    }

    // Ticks 20 times a second while the seconds pass on the clock, so what counts wall-clock time runs out too.
    private void waitReal(double seconds) {
        long start = System.nanoTime(), end = start + (long) (seconds * 1e9);
        for (long n = 1; start + n * 50_000_000L <= end && !quit; n++) {
            tick(1);
            sleepUntil(start + n * 50_000_000L);
        }
        sleepUntil(end);
    }

    private static void sleepUntil(long nanoTime) {
        for (long left; (left = nanoTime - System.nanoTime()) > 0; ) java.util.concurrent.locks.LockSupport.parkNanos(left);
    }

    // ---- output

    private void report() {
        for (Client c : clients.values()) {
            ServerPlayer sp = player(c);
            LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
            if (sp != null) {
                printNew(c, sp.receivedMessages, "");
                printNew(c, sp.actionBarMessages, "(action bar) ");
            }
            if (lp != null) {
                printNew(c, lp.receivedMessages, "");
                printNew(c, lp.actionBarMessages, "(action bar) ");
            }
            if (c.mc != null && c.mc.screen != c.shown) {
                c.shown = c.mc.screen;
                if (c.shown == null) out.println("[" + c.name + "] Screen closed");
                else printScreen(c);
            }
        }
    }

    private void printNew(Client c, List<Component> lines, String prefix) {
        int from = printed.getOrDefault(lines, 0);
        for (int i = from; i < lines.size(); i++) out.println("[" + c.name + "] " + prefix + lines.get(i).getString());
        printed.put(lines, lines.size());
    }

    private void printScreen(Client c) {
        Screen screen = c.mc.screen;
        String tag = "[" + c.name + "] ";
        out.println(tag + "Screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        GuiGraphics g = new GuiGraphics();
        try {
            onClient(c, () -> screen.m_88315_(g, -1, -1, 0f));
        } catch (RuntimeException e) {
            out.println(tag + "  (render failed: " + e + ")");
        }
        if (!g.getDrawnText().isEmpty()) out.println(tag + "  text: " + String.join(" | ", g.getDrawnText()));
        List<String> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box) widgets.add("{" + box.getValue() + "}");
            else if (child instanceof AbstractWidget w && w.visible) widgets.add("[" + w.getMessage().getString() + (w.active ? "" : " (inactive)") + "]");
        }
        if (!widgets.isEmpty()) out.println(tag + "  widgets: " + String.join(" ", widgets));
        if (screen instanceof AbstractContainerScreen<?> s) {
            List<String> slots = new ArrayList<>();
            for (int i = 0; i < s.getMenu().slots.size(); i++) {
                ItemStack st = s.getMenu().getSlot(i).getItem();
                if (!st.isEmpty()) slots.add(i + "=" + describe(st));
            }
            out.println(tag + "  slots: " + (slots.isEmpty() ? "(all empty)" : String.join(", ", slots)));
        }
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "nothing";
        return stack.getCount() + "x " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getTag() != null ? stack.getTag().toString() : "");
    }

    // ---- the console

    public void console(InputStream in) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String eof = "\u0000eof";
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(eof);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        boolean echo = System.console() == null;
        long next = System.nanoTime();
        while (!quit) {
            String line = realtime ? lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS) : lines.take();
            if (line == eof) break;
            if (line != null) {
                if (echo && !line.isBlank()) out.println("> " + line);
                run(line);
            }
            if (realtime && System.nanoTime() >= next) {
                tick(1);
                next += 50_000_000L;
                if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
            } else if (!realtime) {
                next = System.nanoTime();
            }
        }
        shutdown();
    }

    public void shutdown() {
        quit = true;
        for (Client c : List.copyOf(clients.values())) leave(c);
        server.stopServer();
        ServerLifecycleHooks.setCurrentServer(null);
        out.println("Stopped.");
    }

    // Runs one console line; errors are printed, not thrown.
    public void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            if (line.startsWith("/")) {
                ServerPlayer sp = currentPlayer();
                server.getCommands().performPrefixedCommand(sp != null ? sp.createCommandSourceStack() : server.createCommandSourceStack(), line);
            } else {
                action(line.split("\\s+"), line);
            }
        } catch (Throwable e) {
            boolean usage = e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().startsWith(Launcher.class.getName())
                || e instanceof NumberFormatException || e instanceof ArrayIndexOutOfBoundsException;
            out.println("Error: " + (usage ? (e instanceof ArrayIndexOutOfBoundsException ? "missing argument (type 'help')" : e.getMessage()) : e));
            if (!usage) e.printStackTrace();
        }
        pump();
    }

    private void action(String[] a, String line) {
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "";
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help" -> out.println(HELP);
            case "quit", "exit", "stop" -> quit = true;
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "wait" -> waitReal(Double.parseDouble(a[1]));
            case "realtime" -> realtime = a.length < 2 || a[1].equals("on");
            case "join" -> join(a[1]);
            case "players" -> clients.values().forEach(c -> out.println((c == current ? "* " : "  ") + c.name + " " + player(c)));
            case "switch" -> select(clients.values().stream().filter(c -> c.name.equalsIgnoreCase(a[1])).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player " + a[1])));
            case "leave" -> leave(a.length > 1 ? clients.values().stream().filter(c -> c.name.equalsIgnoreCase(a[1])).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player " + a[1])) : need());
            default -> playerAction(a, rest);
        }
    }

    private Client need() {
        if (current == null || player(current) == null) throw new IllegalStateException("No player: 'join <name>' first");
        return current;
    }

    private void playerAction(String[] a, String rest) {
        Client c = need();
        ServerPlayer sp = player(c);
        LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "press" -> {
                key(c, a[1], true);
                tick(1);
                key(c, a[1], false);
                tick(1);
            }
            case "hold" -> key(c, a[1], true);
            case "release" -> {
                if (a.length > 1) key(c, a[1], false);
                else releaseUse(c);
            }
            case "keys" -> KeyMapping.all().forEach(k -> out.println("  " + k.getName() + " = " + k.getKey().getName() + (k.isDown() ? " (down)" : "")));
            case "sneak", "sprint" -> {
                boolean on = a.length < 2 ? !(a[0].equals("sneak") ? sp.isShiftKeyDown() : sp.isSprinting()) : a[1].equals("on");
                for (Player p : lp == null ? List.<Player>of(sp) : List.<Player>of(sp, lp)) {
                    if (a[0].equals("sneak")) p.setShiftKeyDown(on);
                    else p.setSprinting(on);
                }
                if (c.mc != null) (a[0].equals("sneak") ? c.mc.options.keyShift : c.mc.options.keySprint).setDown(on);
            }
            case "look" -> {
                Vec3 target = a.length >= 4 ? new Vec3(coord(a[1], sp.getX()), coord(a[2], sp.getEyeY()), coord(a[3], sp.getZ()))
                    : entity(sp, a[1]).getEyePosition();
                Vec3 d = target.subtract(sp.getEyePosition());
                float yRot = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
                float xRot = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
                sp.setYRot(yRot);
                sp.setXRot(xRot);
                sp.setYHeadRot(yRot);
                syncClient(c);
            }
            case "give" -> {
                Item item = lookup(BuiltInRegistries.ITEM, a[1]);
                ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                String what = describe(stack);
                if (!sp.getInventory().add(stack)) sp.drop(stack, false);
                out.println("Gave " + what + " to " + c.name);
            }
            case "hotbar" -> sp.getInventory().selected = Integer.parseInt(a[1]);
            case "swap" -> {
                ItemStack main = sp.getMainHandItem();
                sp.setItemInHand(InteractionHand.MAIN_HAND, sp.getOffhandItem());
                sp.setItemInHand(InteractionHand.OFF_HAND, main);
            }
            case "gamemode" -> sp.setGameMode(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
            case "use" -> use(c, a.length > 1 ? a[1] : "");
            case "useon", "place" -> {
                BlockPos pos = new BlockPos((int) Math.floor(coord(a[1], sp.getX())), (int) Math.floor(coord(a[2], sp.getY())), (int) Math.floor(coord(a[3], sp.getZ())));
                Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
                if (a[0].equals("place") && !sp.level().getBlockState(pos.below()).isAir()) pos = pos.below();
                useOn(c, pos, face);
            }
            case "useat" -> useAt(c, entity(sp, a[1]));
            case "attack" -> attack(c, entity(sp, a[1]));
            case "break" -> breakBlock(c, new BlockPos((int) Math.floor(coord(a[1], sp.getX())), (int) Math.floor(coord(a[2], sp.getY())), (int) Math.floor(coord(a[3], sp.getZ()))));
            case "drop" -> drop(c, a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "tooltip" -> tooltip(c, a.length > 1 ? Integer.parseInt(a[1]) : -1);
            case "entities" -> entities(sp, a.length > 1 ? Double.parseDouble(a[1]) : 16);
            case "block" -> {
                BlockPos pos = new BlockPos((int) Math.floor(coord(a[1], sp.getX())), (int) Math.floor(coord(a[2], sp.getY())), (int) Math.floor(coord(a[3], sp.getZ())));
                BlockEntity be = sp.level().getBlockEntity(pos);
                String state = sp.level().getBlockState(pos).toString();
                out.println(pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + BuiltInRegistries.BLOCK.getKey(sp.level().getBlockState(pos).getBlock())
                    + (state.contains("[") ? state.substring(state.indexOf('[')) : "") + (be == null ? "" : " with " + be.getClass().getSimpleName()));
            }
            case "click" -> click(c, rest);
            case "clickslot" -> {
                int slot = Integer.parseInt(a[1]);
                ClickType type = a.length > 2 && a[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
                int button = a.length > 2 && a[2].equals("right") ? 1 : 0;
                if (sp.f_36096_ == null) throw new IllegalStateException("No menu is open");
                if (lp != null && lp.f_36096_ != null) onClient(c, () -> lp.f_36096_.clicked(slot, button, type, lp));
                sp.f_36096_.clicked(slot, button, type, sp);
            }
            case "type" -> onClient(c, () -> rest.chars().forEach(ch -> screen(c).charTyped((char) ch, 0)));
            case "esc" -> onClient(c, () -> screen(c).m_7933_(256, 0, 0));
            case "screen" -> {
                c.shown = null;
                if (c.mc == null || c.mc.screen == null) out.println("[" + c.name + "] No screen is open");
            }
            case "hud" -> {
                GuiGraphics g = new GuiGraphics();
                onClient(c, () -> MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(c.mc.getWindow(), g, 0f)));
                out.println("[" + c.name + "] HUD: " + (g.getDrawnText().isEmpty() ? "(nothing)" : String.join(" | ", g.getDrawnText())));
            }
            case "spawn" -> {
                EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, a[1]);
                Entity e = type.create(sp.level());
                if (e == null) throw new IllegalArgumentException("Can't spawn " + a[1]);
                Vec3 at = a.length >= 5 ? new Vec3(coord(a[2], sp.getX()), coord(a[3], sp.getY()), coord(a[4], sp.getZ()))
                    : sp.position().add(sp.getLookAngle().multiply(3, 0, 3));
                e.moveTo(at.x, at.y, at.z, 0f, 0f);
                sp.level().addFreshEntity(e);
                out.println("Spawned " + EntityType.getKey(type) + " #" + e.getId() + " at " + String.format(Locale.ROOT, "%.1f %.1f %.1f", at.x, at.y, at.z));
            }
            case "chat" -> {
                Component message = Component.literal("<" + c.name + "> " + rest);
                ServerChatEvent event = new ServerChatEvent(sp, rest, message);
                if (!MinecraftForge.EVENT_BUS.post(event)) server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
            }
            case "status" -> {
                out.println(String.format(Locale.ROOT, "%s in %s at %.2f %.2f %.2f (yaw %.0f pitch %.0f); health %.1f/%.1f, food %d, xp level %d, %s",
                    c.name, sp.level().dimension().location(), sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot(), sp.getHealth(),
                    sp.getMaxHealth(), sp.getFoodData().getFoodLevel(), sp.f_36078_, sp.gameMode.getGameModeForPlayer()));
                out.println("  holding " + describe(sp.getMainHandItem()) + " / offhand " + describe(sp.getOffhandItem())
                    + (sp.isUsingItem() ? " (using)" : ""));
                for (MobEffectInstance e : sp.getActiveEffects()) out.println("  effect " + e);
                Vec3 m = sp.getDeltaMovement();
                out.println(String.format(Locale.ROOT, "  motion %.2f %.2f %.2f; may fly %s, flying %s", m.x, m.y, m.z,
                    sp.getAbilities().getMayfly() ? "yes" : "no", sp.getAbilities().getFlying() ? "yes" : "no"));
            }
            case "inv" -> {
                for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                    ItemStack s = sp.getInventory().getItem(i);
                    if (!s.isEmpty()) out.println("  " + i + (i == sp.getInventory().selected ? "*" : "") + ": " + describe(s));
                }
            }
            case "respawn" -> {
                if (!sp.isDeadOrDying()) throw new IllegalStateException(c.name + " is alive");
                server.getPlayerList().respawn(sp, false);
            }
            default -> throw new IllegalArgumentException("Unknown action '" + a[0] + "' (type 'help')");
        }
        syncClient(c);
    }

    private static Screen screen(Client c) {
        if (c.mc == null || c.mc.screen == null) throw new IllegalStateException("No screen is open");
        return c.mc.screen;
    }

    private static double coord(String s, double base) {
        if (!s.startsWith("~")) return Double.parseDouble(s);
        return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
    }

    private <T> T lookup(Registry<T> registry, String name) {
        ResourceLocation id = new ResourceLocation(name);
        if (!name.contains(":") && !registry.containsKey(id)) id = new ResourceLocation(modId, name);
        T value = registry.get(id);
        if (value == null) throw new IllegalArgumentException("Unknown " + registry.key().location().getPath() + " " + name);
        return value;
    }

    // An entity id, a player name, or an entity type (the nearest one in the player's level).
    private Entity entity(ServerPlayer sp, String s) {
        if (s.matches("\\d+")) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(Integer.parseInt(s));
                if (e != null) return e;
            }
            throw new IllegalArgumentException("No entity #" + s);
        }
        ServerPlayer named = server.getPlayerList().getPlayerByName(s);
        if (named != null) return named;
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, s);
        Entity best = null;
        for (Entity e : sp.level().getAllEntities()) {
            if (e != sp && e.getType() == type && (best == null || e.distanceToSqr(sp) < best.distanceToSqr(sp))) best = e;
        }
        if (best == null) throw new IllegalArgumentException("No " + s + " in " + sp.level().dimension().location());
        return best;
    }

    // ---- keys, clicks and use

    private void key(Client c, String name, boolean down) {
        if (c.mc == null) throw new IllegalStateException("No client side (dedicated server)");
        onClient(c, () -> {
            KeyMapping k = findKey(name);
            int code = k.getKey().getValue();
            if (down && c.mc.screen != null) c.mc.screen.m_7933_(code, 0, 0);
            else if (c.mc.screen == null || !down) k.setDown(down);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, down ? 1 : 0, 0));
        });
    }

    private static KeyMapping findKey(String name) {
        KeyMapping k = KeyMapping.get(name);
        if (k != null) return k;
        for (KeyMapping m : KeyMapping.all()) if (m.getName().endsWith("." + name)) return m;
        for (KeyMapping m : KeyMapping.all()) if (m.getKey().getName().equalsIgnoreCase("key.keyboard." + name)) return m;
        throw new IllegalArgumentException("No key mapping '" + name + "' (see 'keys')");
    }

    private void click(Client c, String label) {
        Screen screen = screen(c);
        List<String> seen = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            String text = w.getMessage().getString();
            seen.add(text);
            if (text.strip().equalsIgnoreCase(label)) {
                if (!w.active) out.println("[" + c.name + "] (the button is inactive)");
                onClient(c, () -> screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0));
                return;
            }
        }
        throw new IllegalArgumentException("No button '" + label + "' on the screen; there are " + seen);
    }

    // Right-click in the air: each hand in turn (client first, then the server) until one consumes the click.
    private void use(Client c, String how) {
        ServerPlayer sp = player(c);
        LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult[] client = {null};
            if (lp != null) onClient(c, () -> {
                client[0] = useItem(lp, hand);
                if (lp.getItemInHand(hand).isEmpty()) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(lp, hand));
            });
            InteractionResult server = useItem(sp, hand);
            if ((client[0] != null ? client[0] : server).consumesAction()) break;
        }
        pump();
        if (how.equals("hold") || !sp.isUsingItem()) return;
        int limit = how.isEmpty() ? 100 : Integer.parseInt(how);
        for (int i = 0; i < limit && player(c) != null && player(c).isUsingItem(); i++) tick(1);
        releaseUse(c);
    }

    private static InteractionResult useItem(Player p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> r = stack.use(p.level(), p, hand);
        if (r.getObject() != stack || r.getObject().isEmpty()) p.setItemInHand(hand, r.getObject().isEmpty() ? ItemStack.EMPTY : r.getObject());
        return r.getResult();
    }

    private void releaseUse(Client c) {
        ServerPlayer sp = player(c);
        LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
        if (lp != null && lp.isUsingItem()) onClient(c, lp::releaseUsingItem);
        if (sp != null && sp.isUsingItem()) sp.releaseUsingItem();
    }

    // Right-click on a block face: each hand in turn; a hand whose block use does not consume the click uses its item in the air.
    private void useOn(Client c, BlockPos pos, Direction face) {
        ServerPlayer sp = player(c);
        LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5, pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult[] client = {null};
            if (lp != null) onClient(c, () -> client[0] = useItemOn(lp, hand, hit));
            InteractionResult server = useItemOn(sp, hand, hit);
            InteractionResult result = client[0] != null ? client[0] : server;
            if (result.consumesAction()) break;
            if (result == InteractionResult.FAIL) break;
            if (lp != null) onClient(c, () -> client[0] = useItem(lp, hand));
            server = useItem(sp, hand);
            if ((client[0] != null ? client[0] : server).consumesAction()) break;
        }
    }

    private static InteractionResult useItemOn(Player p, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand, hit.getBlockPos(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        Level level = p.level();
        ItemStack stack = p.getItemInHand(hand);
        boolean holding = !p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty();
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !(p.isShiftKeyDown() && holding)) {
            InteractionResult r = level.getBlockState(hit.getBlockPos()).use(level, p, hand, hit);
            if (r.consumesAction()) return r;
        }
        if (event.getUseItem() == Event.Result.ALLOW || !stack.isEmpty() && event.getUseItem() != Event.Result.DENY) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(new UseOnContext(p, hand, hit));
            if (p.getAbilities().getInstabuild()) stack.setCount(count);
            return r;
        }
        return InteractionResult.PASS;
    }

    // Right-click on an entity: its own interaction first, then the held item's (on the server only).
    private void useAt(Client c, Entity target) {
        ServerPlayer sp = player(c);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = target.m_7111_(sp, new Vec3(0, target.getBbHeight() / 2, 0), hand);
            if (r.consumesAction()) return;
            ItemStack stack = sp.getItemInHand(hand);
            if (!stack.isEmpty() && target instanceof LivingEntity living) {
                int count = stack.getCount();
                r = stack.interactLivingEntity(sp, living, hand);
                if (sp.getAbilities().getInstabuild()) stack.setCount(count);
                if (stack.isEmpty()) sp.setItemInHand(hand, ItemStack.EMPTY);
                if (r.consumesAction()) return;
            }
        }
    }

    // ---- attacking, breaking, dropping, hover text, nearby entities

    private static String name(Entity e) {
        return EntityType.getKey(e.getType()) + " #" + e.getId() + (e instanceof Player p ? " (" + p.getGameProfile().getName() + ")" : "");
    }

    // Left-click on an entity, as the host's player attack: the player's attack damage attribute (with the held item's
    // enchantment bonus) is dealt as a player attack, so Forge's attack, hurt and death events and the kill credit follow
    // from the target's hurt; then knockback from sprinting or enchantment and the enchantments' after-hit effects.
    private void attack(Client c, Entity target) {
        ServerPlayer sp = player(c);
        if (target == sp || target instanceof ItemEntity || target instanceof ExperienceOrb || target instanceof AbstractArrow || sp.isSpectator()) {
            throw new IllegalArgumentException(c.name + " can't attack " + name(target));
        }
        sp.m_6674_(InteractionHand.MAIN_HAND);
        LivingEntity living = target instanceof LivingEntity l ? l : null;
        float damage = (float) sp.getAttributeValue(Attributes.f_22281_)
            + EnchantmentHelper.getDamageBonus(sp.getMainHandItem(), living == null ? MobType.UNDEFINED : living.m_6336_());
        float before = living == null ? 0f : living.getHealth();
        if (!target.m_6097_() || damage <= 0f || !target.m_6469_(sp.damageSources().playerAttack(sp), damage)) {
            out.println(c.name + " hit " + name(target) + ": no damage");
            return;
        }
        int knockback = EnchantmentHelper.getKnockbackBonus(sp) + (sp.isSprinting() ? 1 : 0);
        double yaw = Math.toRadians(sp.getYRot());
        if (knockback > 0 && living != null) living.m_147240_(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
        sp.m_21335_(target);
        if (living != null) EnchantmentHelper.doPostHurtEffects(living, sp);
        EnchantmentHelper.doPostDamageEffects(sp, target);
        sp.causeFoodExhaustion(0.1f);
        out.println(String.format(Locale.ROOT, "%s hit %s for %.1f", c.name, name(target), damage) + (living == null ? ""
            : String.format(Locale.ROOT, ": health %.1f -> %.1f%s", before, living.getHealth(), living.isDeadOrDying() ? " (killed)" : "")));
    }

    // Holding left-click on a block until it breaks, as the host's survival mining (adventure and spectator players
    // can't, nor a creative one holding a sword): LeftClickBlock starts it; each tick adds the dig progress; then
    // Forge's BreakEvent may cancel the break; the block is removed and, when harvested, drops its item; experience
    // comes from the event.
    private void breakBlock(Client c, BlockPos pos) {
        ServerPlayer sp = player(c);
        LocalPlayer lp = c.mc == null ? null : c.mc.f_91074_;
        Level level = sp.level();
        BlockState state = level.getBlockState(pos);
        String what = BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        if (state.isAir()) throw new IllegalArgumentException("No block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        GameType mode = sp.gameMode.getGameModeForPlayer();
        boolean[] cancelled = {mode == GameType.ADVENTURE || mode == GameType.SPECTATOR || sp.isCreative() && sp.getMainHandItem().getItem() instanceof SwordItem};
        if (lp != null && !cancelled[0]) onClient(c, () -> cancelled[0] = MinecraftForge.EVENT_BUS.post(
            new PlayerInteractEvent.LeftClickBlock(lp, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START)));
        if (cancelled[0] || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(sp, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START))) {
            out.println(c.name + " can't mine " + what);
            return;
        }
        sp.m_6674_(InteractionHand.MAIN_HAND);
        int ticks = 0;
        if (!sp.isCreative() && digProgress(sp, state, pos) < 1f) {
            for (float progress = 0f; progress < 1f; ticks++) {
                float step = digProgress(sp, state, pos);
                if (step <= 0f || ticks >= 6000) {
                    out.println(c.name + " can't break " + what + (step <= 0f ? "" : " within 5 minutes"));
                    return;
                }
                tick(1);
                if (player(c) != sp || sp.isDeadOrDying() || level.getBlockState(pos) != state) {
                    out.println(c.name + " stopped mining " + what);
                    return;
                }
                progress += step;
            }
        }
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, sp);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            out.println(c.name + " can't break " + what + " (cancelled)");
            return;
        }
        Set<Entity> before = new HashSet<>(level.getAllEntities());
        boolean harvested = !sp.isCreative() && harvestCheck(sp, state);
        level.removeBlock(pos, false);
        if (harvested) {
            Block.dropResources(state, level, pos);
            sp.causeFoodExhaustion(0.005f);
        }
        if (event.getExpToDrop() > 0) level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, event.getExpToDrop()));
        List<String> drops = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (before.contains(e)) continue;
            if (e instanceof ItemEntity item) drops.add(describe(item.getItem()));
            else if (e instanceof ExperienceOrb) drops.add(event.getExpToDrop() + " experience");
        }
        out.println(c.name + " broke " + what + (ticks > 0 ? " in " + ticks + " ticks" : "") + "; " + (drops.isEmpty() ? "no drops" : "drops " + String.join(", ", drops)));
    }

    // The host's dig progress per tick: dig speed / hardness / (30 when the block is harvested, else 100). The dig speed
    // is the hand's 1 (no digging tools are stood in), with haste, mining fatigue, the eyes under water without aqua
    // affinity and being off the ground, then Forge's BreakSpeed (cancelled: no progress).
    private static float digProgress(ServerPlayer sp, BlockState state, BlockPos pos) {
        float hardness = state.m_60800_(sp.level(), pos);
        if (hardness < 0f) return 0f;
        float speed = 1f;
        MobEffectInstance haste = sp.getEffect(MobEffects.DIG_SPEED);
        if (haste != null) speed *= 1f + (haste.getAmplifier() + 1) * 0.2f;
        MobEffectInstance fatigue = sp.getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) speed *= new float[] {0.3f, 0.09f, 0.0027f, 8.1E-4f}[Math.min(fatigue.getAmplifier(), 3)];
        Vec3 eye = sp.getEyePosition();
        Fluid fluid = sp.level().getBlockState(BlockPos.containing(eye.x, eye.y, eye.z)).getFluidState().m_76152_();
        if ((fluid == Fluids.f_76193_ || fluid == Fluids.f_76192_) && !EnchantmentHelper.hasAquaAffinity(sp)) speed /= 5f;
        if (!sp.onGround()) speed /= 5f;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(sp, state, speed, pos);
        speed = MinecraftForge.EVENT_BUS.post(event) ? -1f : event.getNewSpeed();
        return speed <= 0f ? 0f : speed / hardness / (harvestCheck(sp, state) ? 30f : 100f);
    }

    // Forge's harvest check: a block that needs no tool is harvested by hand, and HarvestCheck may change that.
    private static boolean harvestCheck(Player p, BlockState state) {
        PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck(p, state, !state.getBlock().properties().requiresCorrectToolForDrops);
        MinecraftForge.EVENT_BUS.post(event);
        return event.canHarvest();
    }

    // The drop key: count items of the held stack are thrown ahead of the player (pickup after 40 ticks); Forge's
    // ItemTossEvent may cancel the throw, and the items are gone then, as in the host.
    private void drop(Client c, int count) {
        ServerPlayer sp = player(c);
        ItemStack thrown = sp.getInventory().removeItem(sp.getInventory().selected, count);
        if (thrown.isEmpty()) throw new IllegalStateException(c.name + " holds nothing to drop");
        ItemEntity item = new ItemEntity(sp.level(), sp.getX(), sp.getEyeY() - 0.3, sp.getZ(), thrown);
        item.m_32010_(40);
        item.setThrower(sp.getUUID());
        item.setDeltaMovement(sp.getLookAngle().scale(0.3).add(0, 0.1, 0));
        ItemTossEvent event = new ItemTossEvent(item, sp);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            out.println(c.name + " dropped " + describe(thrown) + ": the throw was cancelled");
            return;
        }
        sp.level().addFreshEntity(event.getEntity());
        out.println(c.name + " dropped " + describe(thrown) + " (" + name(event.getEntity()) + ")");
    }

    // Hover text on the client. No screen open: the tooltip of the held item or of inventory slot n. A screen open: it
    // is drawn with the mouse over menu slot n; without n, the mouse sweeps the screen (off the filled slots) and each
    // hover text drawn is printed once, with where the mouse was (relative to the screen's corner).
    private void tooltip(Client c, int slot) {
        if (c.mc == null || c.mc.f_91074_ == null) throw new IllegalStateException("No client side (dedicated server)");
        syncClient(c);
        LocalPlayer lp = c.mc.f_91074_;
        Screen screen = c.mc.screen;
        Map<String, String> seen = new LinkedHashMap<>();
        if (screen == null) {
            ItemStack stack = slot < 0 ? lp.getMainHandItem() : lp.getInventory().getItem(slot);
            if (stack.isEmpty()) throw new IllegalArgumentException(slot < 0 ? c.name + " holds nothing" : "Inventory slot " + slot + " is empty");
            onClient(c, () -> seen.put(String.join(" | ", stack.getTooltipLines(lp, TooltipFlag.NORMAL).stream().map(Component::getString).toList()), ""));
        } else {
            AbstractContainerScreen<?> s = screen instanceof AbstractContainerScreen<?> cs ? cs : null;
            if (slot >= 0 && s == null) throw new IllegalStateException("The screen has no slots");
            int left = s == null ? 0 : s.getGuiLeft(), top = s == null ? 0 : s.getGuiTop();
            onClient(c, () -> {
                if (slot >= 0) {
                    Slot sl = s.getMenu().getSlot(slot);
                    hover(screen, left + sl.f_40220_ + 8, top + sl.f_40221_ + 8, left, top, seen);
                    return;
                }
                for (int y = top; y < top + (s == null ? screen.getHeight() : s.getYSize()); y += 2) {
                    for (int x = left; x < left + (s == null ? screen.getWidth() : s.getXSize()); x += 2) {
                        int mx = x - left, my = y - top;
                        if (s == null || s.getMenu().slots.stream().noneMatch(sl -> sl.hasItem() && mx >= sl.f_40220_ - 1 && mx < sl.f_40220_ + 17
                            && my >= sl.f_40221_ - 1 && my < sl.f_40221_ + 17)) hover(screen, x, y, left, top, seen);
                    }
                }
            });
        }
        if (seen.isEmpty()) out.println("[" + c.name + "] (no hover text)");
        seen.forEach((text, at) -> out.println("[" + c.name + "] tooltip" + at + ": " + text));
    }

    private static void hover(Screen screen, int x, int y, int left, int top, Map<String, String> seen) {
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, x, y, 0f);
        for (String text : g.getTooltips()) seen.putIfAbsent(text.replace("\n", " | "), " (mouse at " + (x - left) + " " + (y - top) + ")");
    }

    // The entities within radius blocks of the player, nearest first.
    private void entities(ServerPlayer sp, double radius) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : sp.level().getAllEntities()) if (e != sp && e.distanceTo(sp) <= radius) near.add(e);
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(sp)));
        if (near.isEmpty()) out.println("No entities within " + radius + " blocks");
        for (Entity e : near) {
            Vec3 m = e.getDeltaMovement();
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "  %s at %.2f %.2f %.2f, motion %.2f %.2f %.2f",
                name(e), e.getX(), e.getY(), e.getZ(), m.x, m.y, m.z));
            if (e instanceof ItemEntity item) line.append(", ").append(describe(item.getItem()));
            if (e instanceof LivingEntity l) {
                line.append(String.format(Locale.ROOT, ", health %.1f/%.1f", l.getHealth(), l.getMaxHealth()));
                for (MobEffectInstance effect : l.getActiveEffects()) line.append(", effect ").append(effect);
            }
            out.println(line);
        }
    }
}
