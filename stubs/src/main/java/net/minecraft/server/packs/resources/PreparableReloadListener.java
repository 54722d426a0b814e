// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    // The stand-in reloads synchronously: the launcher calls this once per data load.
    void onResourceManagerReload(ResourceManager manager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
