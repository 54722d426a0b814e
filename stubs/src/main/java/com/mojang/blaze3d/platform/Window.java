// Stand-in for com.mojang.blaze3d.platform.Window (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed starting values here; Minecraft reads size and scale from the open window.
     */
    public int width = 854;
    public int height = 480;
    public int guiScale = 2;
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long getWindow() { return handle; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return (width + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (height + guiScale - 1) / guiScale; }
}
