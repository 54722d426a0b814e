// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

// The host (Minecraft.setScreen, the launcher) calls the obfuscated names: m_7856_ init, m_88315_ render,
// m_7933_ keyPressed, m_7379_ onClose, m_7043_ isPauseScreen.
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() { return f_96539_; }
    public Minecraft getMinecraft() { return f_96541_; }
    public Font getFont() { return f_96547_; }
    public int getWidth() { return f_96543_; }
    public int getHeight() { return f_96544_; }
    public List<GuiEventListener> children() { return children; }
    public List<Renderable> getRenderables() { return renderables; }

    /**
     * No Forge ScreenEvent.Init is posted around the init call in this stub, unlike Forge's
     * Screen.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
    }

    protected void m_7856_() { init(); }
    protected void init() {}

    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    public <T extends GuiEventListener & Renderable> T m_142416_(T widget) { return addRenderableWidget(widget); }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { render(graphics, mouseX, mouseY, partialTick); }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) { renderBackground(graphics); }
    /**
     * This stub draws one flat fill, while Minecraft draws a gradient over a level or its dirt
     * background without one.
     */
    public void renderBackground(GuiGraphics graphics) { graphics.fill(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public boolean m_7043_() { return isPauseScreen(); }
    public boolean isPauseScreen() { return true; }

    public void m_7379_() { onClose(); }
    public void onClose() { f_96541_.setScreen(null); }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return keyPressed(keyCode, scanCode, modifiers); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab and the arrow keys never move focus in this stub, unlike Minecraft's screens.
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        for (GuiEventListener child : children) {
            if (child.isFocused() && child.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        for (GuiEventListener child : children) {
            if (child.isFocused() && child.charTyped(c, modifiers)) return true;
        }
        return false;
    }

    // The first child under the pointer takes the click and the focus.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public void setFocused(GuiEventListener focused) {
        for (GuiEventListener child : children) child.m_93692_(child == focused);
    }

    public void tick() {}

    public void removed() {}
}
