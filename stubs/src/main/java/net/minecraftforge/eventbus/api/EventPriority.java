// Stand-in for the Forge event bus (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
