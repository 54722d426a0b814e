// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

// Post effects are not drawn; the renderer remembers which one is loaded.
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private ResourceLocation currentEffect;

    public void m_109128_(ResourceLocation effect) { currentEffect = effect; }
    public void m_109086_() { currentEffect = null; }
    public ResourceLocation currentEffectId() { return currentEffect; }
    public Camera getMainCamera() { return mainCamera; }
}
