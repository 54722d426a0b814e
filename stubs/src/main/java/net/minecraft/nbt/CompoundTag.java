// Stand-in for net.minecraft.nbt.CompoundTag (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, while the game backs CompoundTag with a HashMap that has no defined
     * key order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return 10; }

    public Tag get(String key) { return tags.get(key); }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? 0 : tag.getId();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public Set<String> m_128431_() { return getAllKeys(); }

    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean m_128456_() { return isEmpty(); }

    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean m_128441_(String key) { return contains(key); }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }
    public boolean m_128425_(String key, int type) { return contains(key, type); }

    public void remove(String key) { tags.remove(key); }
    public void m_128473_(String key) { remove(key); }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag m_128365_(String key, Tag tag) { return put(key, tag); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void m_128359_(String key, String value) { putString(key, value); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void m_128405_(String key, int value) { putInt(key, value); }

    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void m_128356_(String key, long value) { putLong(key, value); }

    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void m_128350_(String key, float value) { putFloat(key, value); }

    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void m_128347_(String key, double value) { putDouble(key, value); }

    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void m_128379_(String key, boolean value) { putBoolean(key, value); }

    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

    public void m_128376_(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }
    public void m_128362_(String key, UUID id) { putUUID(key, id); }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }
    public boolean m_128403_(String key) { return hasUUID(key); }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID stored under " + key);
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public UUID m_128342_(String key) { return getUUID(key); }

    private NumericTag num(String key) {
        return tags.get(key) instanceof NumericTag n ? n : ByteTag.valueOf((byte) 0);
    }

    public byte getByte(String key) { return num(key).getAsByte(); }

    public short m_128448_(String key) { return num(key).getAsShort(); }

    public int getInt(String key) { return num(key).getAsInt(); }
    public int m_128451_(String key) { return getInt(key); }

    public long getLong(String key) { return num(key).getAsLong(); }
    public long m_128454_(String key) { return getLong(key); }

    public float getFloat(String key) { return num(key).getAsFloat(); }
    public float m_128457_(String key) { return getFloat(key); }

    public double getDouble(String key) { return num(key).getAsDouble(); }
    public double m_128459_(String key) { return getDouble(key); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public boolean m_128471_(String key) { return getBoolean(key); }

    public String getString(String key) {
        Tag tag = tags.get(key);
        return tag instanceof StringTag ? tag.m_7916_() : "";
    }
    public String m_128461_(String key) { return getString(key); }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public CompoundTag m_128469_(String key) { return getCompound(key); }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }
    public ListTag m_128437_(String key, int type) { return getList(key, type); }

    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag value = e.getValue();
            if (value instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), value.copy());
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public CompoundTag m_6426_() { return copy(); }

    @Override
    public String m_7916_() {
        // Keys appear in insertion order, while the game's text form sorts them first.
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Reads with no NbtAccounter byte or nesting-depth limit, unlike the game's loader.
     */
    static CompoundTag load(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte id = in.readByte(); id != 0; id = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(id, in));
        }
        return tag;
    }
}
