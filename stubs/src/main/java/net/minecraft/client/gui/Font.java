// Stand-in for net.minecraft.client.gui.Font (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

// Every visible character is 6 pixels wide; formatting codes (section sign + one character) take no room.
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        int visible = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else visible++;
        }
        return visible * CHAR_WIDTH;
    }

    public int width(Component text) { return width(text.getString()); }
}
