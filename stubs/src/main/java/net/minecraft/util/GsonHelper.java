// Stand-in for net.minecraft.util.GsonHelper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    public static JsonElement getNonNull(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) {
            throw new JsonSyntaxException("Missing field " + key);
        }
        return e;
    }

    public static JsonElement m_289747_(JsonObject json, String key) {
        return getNonNull(json, key);
    }

    public static String getAsString(JsonObject json, String key) {
        JsonElement e = getNonNull(json, key);
        if (!e.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        }
        return e.getAsString();
    }

    public static String m_13906_(JsonObject json, String key) {
        return getAsString(json, key);
    }

    public static String getAsString(JsonObject json, String key, String fallback) {
        return json.has(key) ? getAsString(json, key) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String key) {
        JsonElement e = getNonNull(json, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
        }
        return e.getAsBoolean();
    }

    public static boolean m_13912_(JsonObject json, String key) {
        return getAsBoolean(json, key);
    }

    public static boolean getAsBoolean(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? getAsBoolean(json, key) : fallback;
    }

    public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
        return getAsBoolean(json, key, fallback);
    }

    public static int getAsInt(JsonObject json, String key, int fallback) {
        // There is no number check here, so "5" is accepted and non-numbers throw Gson's own
        // exceptions, where Minecraft throws JsonSyntaxException unless the value is a JSON
        // number.
        return json.has(key) ? getNonNull(json, key).getAsInt() : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject json, String key) {
        JsonElement e = getNonNull(json, key);
        if (!e.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        }
        return e.getAsJsonObject();
    }

    public static JsonObject m_13930_(JsonObject json, String key) {
        return getAsJsonObject(json, key);
    }

    public static JsonObject convertToJsonObject(JsonElement e, String name) {
        if (e == null || !e.isJsonObject()) {
            // Throws JsonParseException, not JsonSyntaxException as in Minecraft, so a catch of
            // JsonSyntaxException misses it.
            throw new JsonParseException("Expected " + name + " to be a JsonObject, was " + e);
        }
        return e.getAsJsonObject();
    }
}
