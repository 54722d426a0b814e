// Stand-in for net.minecraft.nbt.FloatTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Inherited int conversions truncate (-1.5f gives -1); Minecraft's FloatTag floors (-2).
 */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Always a new tag; Minecraft's valueOf returns one shared tag for zero.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override
    public float getAsFloat() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 5; }

    @Override
    public String m_7916_() { return data + "f"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeFloat(data); }
}
