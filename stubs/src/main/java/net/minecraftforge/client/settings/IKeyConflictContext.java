// Stand-in for Forge's IKeyConflictContext (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
