// Stand-in for net.minecraft.nbt.StringTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    public static StringTag m_129297_(String data) { return valueOf(data); }

    @Override
    public byte getId() { return 8; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String m_7916_() { return data; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override
    public String toString() { return quote(data); }

    static String quote(String s) {
        // Always uses double quotes; Minecraft switches to single quotes when the first quote in
        // the text is a double one.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }
}
