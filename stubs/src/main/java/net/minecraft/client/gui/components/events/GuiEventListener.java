// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char c, int modifiers) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    /**
     * Focus does nothing by default in this stub, unlike Minecraft, where implementers must supply
     * it.
     */
    default void m_93692_(boolean focused) {}
    default boolean isFocused() { return false; }
}
