// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

// Nothing is drawn; renderLevel passes its partial tick to renderSnowAndRain as the real one does.
public class LevelRenderer {
    private int ticks;
    private float lastRainPartialTick;

    public void tick() { ticks++; }
    public int getTicks() { return ticks; }

    public void renderLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                            Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        Vec3 cam = camera.getPosition();
        renderSnowAndRain(lightTexture, partialTick, cam.x, cam.y, cam.z);
    }

    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        lastRainPartialTick = partialTick;
    }

    public float getLastRainPartialTick() { return lastRainPartialTick; }
}
