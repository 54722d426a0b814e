// Stand-in for net.minecraft.util.profiling.ProfilerFiller (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void startTick() {
    }

    default void endTick() {
    }

    default void push(String name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }
}
