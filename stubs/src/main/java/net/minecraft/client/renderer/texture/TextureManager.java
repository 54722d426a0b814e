// Stand-in for net.minecraft.client.renderer.texture.TextureManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer.texture;

// No textures are loaded; tick counts the animation frames that would advance.
public class TextureManager {
    private int animationTicks;

    public void tick() { animationTicks++; }
    public int getAnimationTicks() { return animationTicks; }
}
