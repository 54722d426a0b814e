// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import org.joml.Matrix4f;

// One instance per joined player's client; the launcher makes the one it acts for current.
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final TextureManager textureManager = new TextureManager();
    public final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final Window window = new Window(1L);
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft() {
        setInstance(this);
    }

    public static Minecraft getInstance() { return instance; }
    public static Minecraft m_91087_() { return instance; }
    // Switching clients makes KeyMapping.get(name) find this client's own (Options) mappings; the other mappings
    // (the mod's) keep their state, as one program's keyboard does.
    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
        if (minecraft != null) KeyMapping.ownedByClient(minecraft.options.keyMappings);
    }

    public LocalPlayer getPlayer() { return f_91074_; }
    public ClientLevel getLevel() { return f_91073_; }
    public GameRenderer getGameRenderer() { return f_91063_; }
    public Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return connection; }
    public SkinManager getSkinManager() { return skinManager; }
    public SkinManager m_91109_() { return skinManager; }

    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void m_91152_(Screen next) { setScreen(next); }

    public boolean isPaused() { return screen != null && screen.m_7043_(); }

    public void execute(Runnable task) { tasks.add(task); }

    // One client tick: queued work, the open screen, the level's own entities, particles, textures and sounds; then
    // the frame after it is drawn (nothing shows).
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (screen != null) screen.tick();
        if (f_91073_ != null) {
            f_91073_.tickEntities();
            levelRenderer.tick();
            particleEngine.tick();
        }
        textureManager.tick();
        soundManager.tick();
        if (f_91073_ != null) levelRenderer.renderLevel(new PoseStack(), 0.0f, System.nanoTime(), false, f_91063_.getMainCamera(), f_91063_, new LightTexture(), new Matrix4f());
    }
}
