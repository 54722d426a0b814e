// Stand-in for net.minecraft.client.renderer.LightTexture (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer;

public class LightTexture {
}
