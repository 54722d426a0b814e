// Stand-in for net.minecraft.nbt.LongTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * Always a new tag; Minecraft reuses cached tags from -128 to 1024.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override
    public long getAsLong() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 4; }

    @Override
    public String m_7916_() { return data + "L"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeLong(data); }
}
