// Stand-in for net.minecraft.nbt.DoubleTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /**
     * Always a new tag; the game shares one instance for 0.0.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override
    public double getAsDouble() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 6; }

    @Override
    public String m_7916_() { return data + "d"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeDouble(data); }
}
