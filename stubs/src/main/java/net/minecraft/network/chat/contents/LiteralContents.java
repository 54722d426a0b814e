// Stand-in for net.minecraft.network.chat.contents.LiteralContents (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String getText() {
        return text;
    }
}
