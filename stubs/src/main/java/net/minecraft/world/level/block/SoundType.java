// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

// Sounds are not played, so a sound type only keeps its volume and pitch.
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56744_ = GLASS;
    public static final SoundType f_56745_ = WOOL;

    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
