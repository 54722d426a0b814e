// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
