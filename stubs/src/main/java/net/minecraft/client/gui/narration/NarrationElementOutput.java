// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
