// Stand-in for Forge's ForgeHooks (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Burn times come from a fixed table and name patterns over minecraft item ids, with recipeType
 * ignored and other namespaces giving 0; Forge instead asks the item's own getBurnTime, falls back
 * to the vanilla fuel map built from item tags, then fires FurnaceFuelBurnTimeEvent.
 */
public class ForgeHooks {
    // Furnace burn times in ticks of the vanilla fuels, by item id.
    private static final Map<String, Integer> FUEL = Map.ofEntries(
            Map.entry("lava_bucket", 20000), Map.entry("coal_block", 16000), Map.entry("dried_kelp_block", 4001),
            Map.entry("blaze_rod", 2400), Map.entry("coal", 1600), Map.entry("charcoal", 1600),
            Map.entry("bamboo_raft", 1200), Map.entry("bamboo_chest_raft", 1200), Map.entry("bookshelf", 300),
            Map.entry("chest", 300), Map.entry("trapped_chest", 300), Map.entry("crafting_table", 300),
            Map.entry("barrel", 300), Map.entry("jukebox", 300), Map.entry("note_block", 300), Map.entry("ladder", 300),
            Map.entry("bow", 300), Map.entry("crossbow", 300), Map.entry("fishing_rod", 300), Map.entry("lectern", 300),
            Map.entry("daylight_detector", 300), Map.entry("composter", 300), Map.entry("bowl", 100),
            Map.entry("stick", 100), Map.entry("bamboo", 50), Map.entry("scaffolding", 50));

    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.getNamespace().equals("minecraft")) return 0;
        String path = id.getPath();
        Integer known = FUEL.get(path);
        if (known != null) return known;
        if (path.startsWith("crimson_") || path.startsWith("warped_")) return 0;
        if (path.endsWith("_boat")) return 1200;
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_planks") || path.endsWith("_stairs") && isWood(path)
                || path.endsWith("_fence") && isWood(path) || path.endsWith("_fence_gate") || path.endsWith("_trapdoor") && isWood(path)
                || path.endsWith("_pressure_plate") && isWood(path) || path.endsWith("_banner")) return 300;
        if (path.endsWith("_door") && isWood(path) || path.endsWith("_sign") || path.startsWith("wooden_")) return 200;
        if (path.endsWith("_slab") && isWood(path)) return 150;
        if (path.endsWith("_sapling") || path.endsWith("_wool") || path.endsWith("_button") && isWood(path)) return 100;
        if (path.endsWith("_carpet")) return 67;
        return 0;
    }

    private static boolean isWood(String path) {
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo"}) {
            if (path.startsWith(wood + "_")) return true;
        }
        return false;
    }
}
