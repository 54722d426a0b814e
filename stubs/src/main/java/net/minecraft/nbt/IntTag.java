// Stand-in for net.minecraft.nbt.IntTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always a new tag; Minecraft reuses cached tags from -128 to 1024.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override
    public int getAsInt() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 3; }

    @Override
    public String m_7916_() { return String.valueOf(data); }

    @Override
    public void write(DataOutput out) throws IOException { out.writeInt(data); }
}
