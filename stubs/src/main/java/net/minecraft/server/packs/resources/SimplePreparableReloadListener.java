// Stand-in for net.minecraft.server.packs.resources.SimplePreparableReloadListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        T prepared = m_5944_(manager, ProfilerFiller.EMPTY);
        m_5787_(prepared, manager, ProfilerFiller.EMPTY);
    }

    protected T m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        return prepare(manager, profiler);
    }

    protected T prepare(ResourceManager manager, ProfilerFiller profiler) {
        return null;
    }

    protected void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler) {
        apply(prepared, manager, profiler);
    }

    protected void apply(T prepared, ResourceManager manager, ProfilerFiller profiler) {
    }
}
