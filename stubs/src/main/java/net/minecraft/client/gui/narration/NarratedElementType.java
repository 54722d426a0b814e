// Stand-in for net.minecraft.client.gui.narration.NarratedElementType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
