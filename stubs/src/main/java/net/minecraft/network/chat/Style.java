// Stand-in for net.minecraft.network.chat.Style (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat;

import java.util.Set;
import java.util.TreeSet;
import net.minecraft.ChatFormatting;

/**
 * getColor gives a ChatFormatting here, where the game's Style returns a TextColor, and this stub
 * holds no hover event, insertion or font.
 */
public class Style {
    public static final Style EMPTY = new Style(null, new TreeSet<>(), null);
    final ChatFormatting color;
    final Set<ChatFormatting> formats;
    final ClickEvent clickEvent;

    Style(ChatFormatting color, Set<ChatFormatting> formats, ClickEvent clickEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, formats, event);
    }

    public Style m_131142_(ClickEvent event) {
        return withClickEvent(event);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(format, formats, clickEvent);
        }
        Set<ChatFormatting> more = new TreeSet<>(formats);
        more.add(format);
        return new Style(color, more, clickEvent);
    }
}
