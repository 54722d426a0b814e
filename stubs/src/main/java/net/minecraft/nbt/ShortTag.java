// Stand-in for net.minecraft.nbt.ShortTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    /**
     * Always a new tag; Minecraft reuses cached tags from -128 to 1024.
     */
    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override
    public short getAsShort() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 2; }

    @Override
    public String m_7916_() { return data + "s"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeShort(data); }
}
