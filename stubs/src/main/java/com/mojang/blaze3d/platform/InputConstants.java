// Stand-in for com.mojang.blaze3d.platform.InputConstants (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_S = 83;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /**
     * The scancode is ignored here; Minecraft looks the key up by scancode when keysym is -1.
     */
    public static Key getKey(int keysym, int scancode) {
        return Type.KEYSYM.getOrCreate(keysym);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + keyName(this, v), this, v));
        }

        private static String keyName(Type type, int v) {
            if (v < 0) return "unknown";
            if (type == MOUSE) return v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1);
            if (v == KEY_SPACE) return "space";
            if ((v >= 'A' && v <= 'Z') || (v >= '0' && v <= '9')) return String.valueOf((char) v).toLowerCase(Locale.ROOT);
            if (v == KEY_LSHIFT) return "left.shift";
            if (v == KEY_LCONTROL) return "left.control";
            if (v == KEY_ESCAPE) return "escape";
            if (v == KEY_RETURN) return "enter";
            return String.valueOf(v);
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() { return name; }
        public Type getType() { return type; }
        public int getValue() { return value; }

        @Override
        public String toString() { return name; }
    }
}
