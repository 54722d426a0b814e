// Stand-in for net.minecraft.tags.TagLoader (Minecraft 1.20.1 / Forge 47): reads data/<ns>/tags/<dir>/*.json and binds them to a registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class TagLoader {
    // The vanilla data pack's block tags that the project reads, with the vanilla blocks the stand-in has. A data
    // pack's tag file of the same id adds to them, or replaces them with "replace": true.
    private static final Map<String, List<String>> VANILLA_BLOCK_TAGS = Map.ofEntries(
        Map.entry("logs", List.of("oak_log", "birch_log")),
        Map.entry("planks", List.of("oak_planks", "birch_planks")),
        Map.entry("wool", List.of("white_wool", "black_wool")),
        Map.entry("leaves", List.of("oak_leaves")),
        Map.entry("sand", List.of("sand")),
        Map.entry("flowers", List.of("poppy")),
        Map.entry("dirt", List.of("dirt", "grass_block", "podzol", "mycelium", "mud")),
        Map.entry("base_stone_overworld", List.of("stone", "granite", "diorite", "andesite", "tuff", "deepslate")),
        Map.entry("base_stone_nether", List.of("netherrack")),
        Map.entry("gold_ores", List.of("gold_ore", "nether_gold_ore", "deepslate_gold_ore")),
        Map.entry("iron_ores", List.of("iron_ore", "deepslate_iron_ore")),
        Map.entry("diamond_ores", List.of("diamond_ore", "deepslate_diamond_ore")),
        Map.entry("redstone_ores", List.of("redstone_ore", "deepslate_redstone_ore")),
        Map.entry("lapis_ores", List.of("lapis_ore", "deepslate_lapis_ore")),
        Map.entry("coal_ores", List.of("coal_ore", "deepslate_coal_ore")),
        Map.entry("emerald_ores", List.of("emerald_ore", "deepslate_emerald_ore")),
        Map.entry("copper_ores", List.of("copper_ore", "deepslate_copper_ore")));

    public static String getTagDir(ResourceKey<? extends Registry<?>> registryKey) {
        ResourceLocation id = registryKey.location();
        String path = switch (id.getPath()) {
            case "block", "item", "entity_type", "fluid", "game_event" -> id.getPath() + "s";
            default -> id.getPath();
        };
        return "minecraft".equals(id.getNamespace()) ? "tags/" + path : "tags/" + id.getNamespace() + "/" + path;
    }

    // Reads every tag file of the registry (entries "id", "#tag", {"id":..,"required":..}) and binds the result.
    public static <T> Map<TagKey<T>, List<Holder<T>>> loadAndBind(ResourceManager manager, Registry<T> registry) {
        String dir = getTagDir(registry.key());
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        if (registry.key().equals(Registries.BLOCK)) VANILLA_BLOCK_TAGS.forEach((id, blocks) -> raw.put(new ResourceLocation(id), blocks));
        manager.listResources(dir, id -> id.getPath().endsWith(".json")).keySet().forEach(file -> {
            String path = file.getPath();
            ResourceLocation tagId = new ResourceLocation(file.getNamespace(), path.substring(dir.length() + 1, path.length() - 5));
            List<String> entries = new ArrayList<>(raw.getOrDefault(tagId, List.of()));
            for (Resource resource : manager.getResourceStack(file)) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                } catch (IOException | RuntimeException ex) {
                    // A bad tag file throws and stops the whole load, where Minecraft logs it and
                    // reads on.
                    throw new IllegalStateException("Couldn't read tag " + tagId + " from " + file, ex);
                }
            }
            raw.put(tagId, entries);
        });
        Map<TagKey<T>, List<Holder<T>>> out = new LinkedHashMap<>();
        for (ResourceLocation tagId : raw.keySet()) {
            Set<Holder<T>> members = new LinkedHashSet<>();
            resolve(tagId, raw, registry, members, new HashSet<>());
            out.put(TagKey.create(registry.key(), tagId), new ArrayList<>(members));
        }
        registry.bindTags(out);
        return out;
    }

    private static <T> void resolve(ResourceLocation tagId, Map<ResourceLocation, List<String>> raw, Registry<T> registry,
                                    Set<Holder<T>> out, Set<ResourceLocation> visiting) {
        if (!visiting.add(tagId)) {
            return;
        }
        for (String entry : raw.getOrDefault(tagId, List.of())) {
            if (entry.startsWith("#")) {
                resolve(new ResourceLocation(entry.substring(1)), raw, registry, out, visiting);
            } else {
                ResourceKey<T> key = ResourceKey.create(registry.key(), new ResourceLocation(entry));
                // An id with no holder is dropped silently and the "required" field is never read,
                // while Minecraft refuses a tag whose required entry is missing.
                registry.getHolder(key).ifPresent(out::add);
            }
        }
    }
}
