// Stand-in for net.minecraft.client.renderer.item.ItemProperties (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    /**
     * Only registered names are found; the real class also has generic and built-in vanilla
     * properties.
     */
    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        return PROPERTIES.getOrDefault(item, Map.of()).get(name);
    }

    public static Map<ResourceLocation, ClampedItemPropertyFunction> getProperties(Item item) {
        return PROPERTIES.getOrDefault(item, Map.of());
    }
}
