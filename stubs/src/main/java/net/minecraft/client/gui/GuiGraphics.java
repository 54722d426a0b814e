// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// Draws nothing. The text drawn and the tooltips shown are kept in order, so the launcher can print what is on screen.
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();

    public PoseStack pose() { return pose; }
    public List<String> getDrawnText() { return drawnText; }
    public List<String> getTooltips() { return tooltips; }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) { return drawString(font, text, x, y, color, dropShadow); }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int m_280488_(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }
    public void m_280137_(Font font, String text, int centerX, int y, int color) { drawCenteredString(font, text, centerX, y, color); }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /**
     * Only records the text; the real method draws a tooltip box.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { tooltips.add(text.getString()); }
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) { renderTooltip(font, text, mouseX, mouseY); }

    /**
     * The lines are recorded as one entry joined by newlines, where the real method draws them as
     * a tooltip.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltips.add(String.join("\n", lines.stream().map(Component::getString).toList()));
    }

    /**
     * Empty here; the real method fills a rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, color); }

    /**
     * Empty here; the real method draws part of the texture.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, u, v, width, height, texWidth, texHeight);
    }

    /**
     * Empty here, as are the decorations below; the real methods draw the item and its count and
     * damage bar.
     */
    public void renderItem(ItemStack stack, int x, int y) {}
    public void m_280480_(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void m_280370_(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y); }
}
