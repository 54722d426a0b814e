// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        data = new byte[64];
    }

    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read (" + writerIndex + " written)");
        return data[readerIndex++];
    }

    private long readBytes(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (readByte() & 0xFF);
        return v;
    }

    private FriendlyByteBuf writeBytes(long v, int n) {
        for (int i = n - 1; i >= 0; i--) writeByte((int) (v >>> (i * 8)));
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int v) { return writeBytes(v, 4); }
    public int readInt() { return (int) readBytes(4); }

    public FriendlyByteBuf writeLong(long v) { return writeBytes(v, 8); }
    public long readLong() { return readBytes(8); }

    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }
    public FriendlyByteBuf m_130130_(int v) { return writeVarInt(v); }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public int m_130242_() { return readVarInt(); }

    /**
     * No length limit here; Minecraft's writeUtf throws for strings over 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }
    public FriendlyByteBuf m_130070_(String s) { return writeUtf(s); }

    /**
     * Only the length against the remaining bytes is checked; Minecraft's readUtf also enforces
     * the 32767-character limit.
     */
    public String readUtf() {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Bad string length " + n);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }
    public String m_130277_() { return readUtf(); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }
    public FriendlyByteBuf m_130077_(UUID id) { return writeUUID(id); }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public UUID m_130259_() { return readUUID(); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return writeResourceLocation(id); }

    public ResourceLocation readResourceLocation() { return new ResourceLocation(readUtf()); }
    public ResourceLocation m_130281_() { return readResourceLocation(); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        try {
            NbtIo.write(tag, new DataOutputStream(new OutputStream() {
                @Override
                public void write(int b) { writeByte(b); }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
    public FriendlyByteBuf m_130079_(CompoundTag tag) { return writeNbt(tag); }

    /**
     * No size limit here; Minecraft's readNbt gives up after 2 MiB of tag data.
     */
    public CompoundTag readNbt() {
        if (readableBytes() > 0 && data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        try {
            return NbtIo.read(new DataInputStream(new InputStream() {
                @Override
                public int read() { return readableBytes() > 0 ? readByte() & 0xFF : -1; }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    public CompoundTag m_130260_() { return readNbt(); }

    /**
     * Writes the whole saved stack as one compound; Minecraft writes a presence flag, the item's
     * registry id, the count as a byte and then only the share tag, and reads that form back.
     */
    public FriendlyByteBuf m_130055_(ItemStack stack) { return writeNbt(stack.save(new CompoundTag())); }

    public ItemStack m_130267_() {
        CompoundTag tag = readNbt();
        return ItemStack.of(tag == null ? new CompoundTag() : tag);
    }
}
