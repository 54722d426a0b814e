// Stand-in for net.minecraft.nbt.ListTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte getElementType() { return type; }

    @Override
    public byte getId() { return 9; }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int i) { return list.get(i); }

    private void check(Tag tag) {
        // End tags, and below, mismatched types, throw IllegalArgumentException here; Minecraft's
        // ListTag throws UnsupportedOperationException.
        if (tag.getId() == 0) throw new IllegalArgumentException("Cannot add an end tag to a list");
        if (type == 0 || list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type) throw new IllegalArgumentException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public Tag set(int i, Tag tag) {
        // Replacing the only element may change the list's type here; Minecraft's set keeps the
        // type and throws on a mismatch.
        if (list.size() == 1 && i == 0) type = 0;
        check(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = 0;
        return old;
    }

    public CompoundTag getCompound(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public CompoundTag m_128728_(int i) { return getCompound(i); }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag tag = list.get(i);
        return tag.getId() == 8 ? tag.m_7916_() : tag.toString();
    }

    public String m_128778_(int i) { return getString(i); }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public ListTag m_6426_() { return copy(); }

    @Override
    public String m_7916_() {
        return list.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    static ListTag load(DataInput in) throws IOException {
        byte id = in.readByte();
        int n = in.readInt();
        ListTag tag = new ListTag();
        for (int i = 0; i < n; i++) tag.add(Tag.read(id, in));
        return tag;
    }
}
