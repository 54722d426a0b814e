// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends com.mojang.brigadier.Message {
    ComponentContents m_214077_();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().getText());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(m_214077_()).setStyle(getStyle());
        // Each sibling is deep-copied here; Minecraft's copy puts the same sibling objects in a
        // new list.
        getSiblings().forEach(s -> copy.append(s.copy()));
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent m_237113_(String text) {
        return literal(text);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return translatable(key);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent empty() {
        return new MutableComponent(ComponentContents.EMPTY);
    }

    static MutableComponent m_237119_() {
        return empty();
    }

    class Serializer {
        public static MutableComponent m_130701_(String json) {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonNull() ? null : read(element);
        }

        public static String m_130703_(Component component) {
            return write(component).toString();
        }

        private static JsonElement write(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        with.add(arg instanceof Component ac ? write(ac) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.m_214077_().getText());
            }
            Style s = c.getStyle();
            if (s.color != null) {
                o.addProperty("color", s.color.name().toLowerCase(Locale.ROOT));
            }
            s.formats.forEach(f -> o.addProperty(f.name().toLowerCase(Locale.ROOT), true));
            if (s.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.clickEvent.getAction().name().toLowerCase(Locale.ROOT));
                click.addProperty("value", s.clickEvent.getValue());
                o.add("clickEvent", click);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                c.getSiblings().forEach(sib -> extra.add(write(sib)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) {
                return literal(e.getAsString());
            }
            if (e.isJsonArray()) {
                JsonArray array = e.getAsJsonArray();
                // An empty array throws here; Minecraft's serializer gives null for it.
                MutableComponent first = read(array.get(0));
                for (int i = 1; i < array.size(); i++) {
                    first.append(read(array.get(i)));
                }
                return first;
            }
            if (!e.isJsonObject()) {
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            // Only text and translate objects are read; Minecraft also reads score, selector,
            // keybind and nbt components.
            if (o.has("text")) {
                c = literal(o.get("text").getAsString());
            } else if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement arg = with.get(i);
                    args[i] = arg.isJsonPrimitive() ? arg.getAsString() : read(arg);
                }
                c = translatable(o.get("translate").getAsString(), args);
            } else {
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            Style style = Style.EMPTY;
            if (o.has("color")) {
                // Only named colours are accepted and any other value throws; Minecraft also
                // parses #RRGGBB hex colours and ignores unknown names.
                style = style.applyFormat(ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase(Locale.ROOT)));
            }
            for (ChatFormatting f : ChatFormatting.values()) {
                if (!f.isColor() && o.has(f.name().toLowerCase(Locale.ROOT)) && o.get(f.name().toLowerCase(Locale.ROOT)).getAsBoolean()) {
                    style = style.applyFormat(f);
                }
            }
            if (o.has("clickEvent")) {
                JsonObject click = o.getAsJsonObject("clickEvent");
                // An action other than run_command, or a missing value, throws here; Minecraft
                // skips such a click event.
                style = style.m_131142_(new ClickEvent(
                    ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT)), click.get("value").getAsString()));
            }
            c.setStyle(style);
            if (o.has("extra")) {
                o.getAsJsonArray("extra").forEach(x -> c.append(read(x)));
            }
            return c;
        }
    }
}
