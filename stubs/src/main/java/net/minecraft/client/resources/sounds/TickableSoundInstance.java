// Stand-in for net.minecraft.client.resources.sounds.TickableSoundInstance (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
