// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * toString here gives the plain text through getString, where the game's MutableComponent prints
 * its contents, siblings and style instead.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        return append(sibling);
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent m_130946_(String text) {
        return append(text);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return withStyle(format);
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return withStyle(change);
    }

    @Override
    public String toString() {
        return getString();
    }
}
