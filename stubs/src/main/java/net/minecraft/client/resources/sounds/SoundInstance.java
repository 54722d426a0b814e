// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isLooping();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
}
