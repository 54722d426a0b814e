// Stand-in for net.minecraft.nbt.ByteTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Allocates a new tag on every call, where the game returns one cached instance per byte
     * value.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override
    public byte getAsByte() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return 1; }

    @Override
    public String m_7916_() { return data + "b"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(data); }
}
