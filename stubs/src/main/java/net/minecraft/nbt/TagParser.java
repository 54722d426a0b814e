// Stand-in for net.minecraft.nbt.TagParser (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Reads SNBT, the text form of tags: {key:value,...}, [a,b,...], [I;1,2], quoted or bare strings, and numbers whose
// suffix names their type (1b, 2s, 3, 4L, 5.0f, 6.0 or 6d); true and false are bytes.
public class TagParser {
    /**
     * Messages here are fixed English text; Minecraft's exception types build translatable
     * components.
     */
    public static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    public static final DynamicCommandExceptionType ERROR_INVALID_ARRAY = new DynamicCommandExceptionType(t -> new LiteralMessage("Invalid array type '" + t + "'"));
    /**
     * Minecraft has ERROR_INSERT_MIXED_LIST and ERROR_INSERT_MIXED_ARRAY instead, each taking two
     * type names; this one takes the offending tag.
     */
    public static final DynamicCommandExceptionType ERROR_INSERT_MIXED = new DynamicCommandExceptionType(t -> new LiteralMessage("Can't insert " + t + " into a list of another type"));
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_BARE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(parser.reader);
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.valueOf(reader.readQuotedString());
        String text = reader.readUnquotedString();
        if (text.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        return type(text);
    }

    // A bare word is a number when its form says so (out of range it stays a string), true/false a byte, else a string.
    private static Tag type(String s) {
        String head = s.substring(0, s.length() - 1);
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(head));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(head));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(head));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(head));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(head));
            if (DOUBLE_BARE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // too large for its type: kept as text
        }
        if (s.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
        if (s.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
        return StringTag.valueOf(s);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            if (key.isEmpty()) throw ERROR_EXPECTED_KEY.createWithContext(reader);
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw ERROR_EXPECTED_KEY.createWithContext(reader);
        }
        expect('}');
        return tag;
    }

    // A list of one tag type, or an int array written [I;1,2,3].
    private Tag readList() throws CommandSyntaxException {
        boolean array = reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';';
        expect('[');
        if (array) {
            char kind = reader.read();
            // Only int arrays are read here; Minecraft's parser also takes [B;...] byte and
            // [L;...] long arrays.
            if (kind != 'I') throw ERROR_INVALID_ARRAY.createWithContext(reader, String.valueOf(kind));
            reader.skip();
        }
        List<Tag> values = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            Tag value = readValue();
            if (array ? !(value instanceof IntTag) : !values.isEmpty() && value.getId() != values.get(0).getId()) {
                // The error points past the offending value; Minecraft moves the cursor back to
                // its start first.
                throw ERROR_INSERT_MIXED.createWithContext(reader, value);
            }
            values.add(value);
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        expect(']');
        if (array) return new IntArrayTag(values.stream().mapToInt(v -> ((IntTag) v).getAsInt()).toArray());
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != ',') return false;
        reader.skip();
        reader.skipWhitespace();
        return true;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
