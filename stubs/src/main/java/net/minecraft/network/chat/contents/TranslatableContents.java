// Stand-in for net.minecraft.network.chat.contents.TranslatableContents (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat.contents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * Text comes only from the en_us.json lang file under each assets namespace on the classpath, the
 * first file read winning for a key and the key itself standing in when none has it, while the
 * game's TranslatableContents reads the selected language through Language. Specs other than s and
 * d go through String.format, and an index out of range leaves its placeholder as written, whereas
 * the game accepts only %s and %% and shows the raw pattern when a spec is bad.
 */
public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?[a-zA-Z%])");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String m_237508_() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String getText() {
        String pattern = Lang.get(key);
        if (pattern == null) {
            return key;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        while (m.find()) {
            String spec = m.group(2);
            String value;
            if (spec.equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    value = m.group();
                } else {
                    Object arg = args[index] instanceof Component c ? c.getString() : args[index];
                    value = String.valueOf(arg);
                    if (!spec.equals("s") && !spec.equals("d")) {
                        try {
                            value = String.format("%" + spec, arg);
                        } catch (IllegalFormatException e) {
                            // keep the plain text of the argument
                        }
                    }
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static final class Lang {
        private static final Map<String, String> ENTRIES = new HashMap<>();
        private static final Set<String> LOADED = new HashSet<>();
        private static boolean scanned;

        static synchronized String get(String key) {
            if (!scanned) {
                scanned = true;
                scanAssets();
            }
            if (!ENTRIES.containsKey(key)) {
                for (String part : key.split("\\.")) {
                    load(part);
                }
            }
            return ENTRIES.get(key);
        }

        private static void scanAssets() {
            try {
                Enumeration<URL> roots = TranslatableContents.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if (url.getProtocol().equals("file")) {
                        String[] names = new File(url.toURI()).list();
                        for (String ns : names == null ? new String[0] : names) {
                            load(ns);
                        }
                    } else if (url.openConnection() instanceof JarURLConnection jar) {
                        jar.getJarFile().stream().map(e -> e.getName())
                            .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                            .forEach(n -> load(n.split("/")[1]));
                    }
                }
            } catch (Exception e) {
                // no readable asset roots: keys fall back to lookups by namespace
            }
        }

        private static void load(String namespace) {
            if (!LOADED.add(namespace)) {
                return;
            }
            String path = "assets/" + namespace + "/lang/en_us.json";
            try (InputStream in = TranslatableContents.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                    json.entrySet().forEach(e -> ENTRIES.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                System.err.println("Could not read " + path + ": " + e);
            }
        }
    }
}
