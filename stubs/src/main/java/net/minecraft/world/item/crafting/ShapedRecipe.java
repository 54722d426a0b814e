// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe {
    // {"item": id, "count": n} -> a stack of n (1 when absent). Forge also reads an "nbt" compound.
    public static ItemStack itemStackFromJson(JsonObject json) {
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(item, count);
    }

    public static ItemStack m_151274_(JsonObject json) {
        return itemStackFromJson(json);
    }
}
