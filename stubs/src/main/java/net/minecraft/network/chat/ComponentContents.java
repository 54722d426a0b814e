// Stand-in for net.minecraft.network.chat.ComponentContents (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = () -> "";

    String getText();
}
