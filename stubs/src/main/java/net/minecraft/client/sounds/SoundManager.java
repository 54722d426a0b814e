// Stand-in for net.minecraft.client.sounds.SoundManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

// Nothing is audible: the manager keeps what is playing. A sound that does not loop plays for one tick.
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        playing.add(sound);
        played.add(sound);
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    // A null name stops every sound of the source; a null source stops the name in every source.
    public void stop(ResourceLocation name, SoundSource source) {
        playing.removeIf(s -> (name == null || name.equals(s.getLocation())) && (source == null || source == s.getSource()));
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void tick() {
        playing.removeIf(s -> {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                return t.isStopped();
            }
            return !s.isLooping();
        });
    }

    public List<SoundInstance> getPlaying() { return playing; }

    // Every sound started so far, in order; the launcher reads and clears it.
    public List<SoundInstance> getPlayed() { return played; }
}
