// Stand-in for net.minecraft.client.KeyMapping (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    // Each client's Options mappings are its own (Minecraft.setInstance puts the current client's here); all other
    // mappings (the mod's, static) are one per program.
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keysym, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keysym, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = context;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    // The launcher presses a mapping by its name.
    public static KeyMapping get(String name) { return ALL.get(name); }
    public static Collection<KeyMapping> all() { return ALL.values(); }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key == key) mapping.setDown(down);
        }
    }

    static void ownedByClient(KeyMapping[] mappings) {
        for (KeyMapping mapping : mappings) ALL.put(mapping.name, mapping);
    }

    public boolean isDown() { return isDown; }

    // A press (up to down) counts one click, as a key event does.
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym && keysym != -1;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public IKeyConflictContext getKeyConflictContext() { return keyConflictContext; }
    public boolean isUnbound() { return key.getValue() == -1; }

    @Override
    public String toString() { return name + "=" + key.getName(); }
}
