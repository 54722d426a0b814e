// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
}
