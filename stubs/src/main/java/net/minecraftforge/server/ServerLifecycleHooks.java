// Stand-in for Forge's ServerLifecycleHooks (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Set by the launcher when the server starts, cleared when it stops.
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
