// Stand-in for Forge's CraftingHelper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class CraftingHelper {
    private static final Map<ResourceLocation, IIngredientSerializer<?>> INGREDIENTS = new HashMap<>();

    static {
        // Only forge:nbt is registered in this stub, while Forge also registers built-in types
        // such as forge:partial_nbt, forge:compound, forge:intersection and forge:difference,
        // which throw "Unknown ingredient type" here.
        register(new ResourceLocation("forge", "nbt"), StrictNBTIngredient.SERIALIZER);
    }

    public static <T extends Ingredient> IIngredientSerializer<T> register(ResourceLocation key, IIngredientSerializer<T> serializer) {
        if (INGREDIENTS.containsKey(key)) throw new IllegalStateException("Duplicate recipe ingredient serializer: " + key);
        if (INGREDIENTS.containsValue(serializer)) throw new IllegalStateException("Duplicate recipe ingredient serializer: " + key + " " + serializer);
        INGREDIENTS.put(key, serializer);
        return serializer;
    }

    public static IIngredientSerializer<?> getSerializer(ResourceLocation key) {
        return INGREDIENTS.get(key);
    }

    public static ResourceLocation getID(IIngredientSerializer<?> serializer) {
        for (Map.Entry<ResourceLocation, IIngredientSerializer<?>> e : INGREDIENTS.entrySet()) {
            if (e.getValue() == serializer) return e.getKey();
        }
        return null;
    }

    // An object with a "type" goes to the serializer registered under that id; anything else is a vanilla ingredient.
    public static Ingredient getIngredient(JsonElement json, boolean allowEmpty) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("type")) {
            JsonObject obj = json.getAsJsonObject();
            ResourceLocation type = new ResourceLocation(obj.get("type").getAsString());
            IIngredientSerializer<?> serializer = INGREDIENTS.get(type);
            if (serializer == null) throw new JsonSyntaxException("Unknown ingredient type: " + type);
            return serializer.parse(obj);
        }
        return Ingredient.m_43917_(json);
    }

    // {"item": id, "count": n, "nbt": {...}} -> a stack of n (1 when absent) with that tag when readNBT.
    public static ItemStack getItemStack(JsonObject json, boolean readNBT) {
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        ItemStack stack = new ItemStack(item, count);
        // Here "nbt" is read only as a JSON object, while Forge also accepts it as an SNBT string,
        // the form toJson writes.
        if (readNBT && json.has("nbt")) stack.m_41751_(toTag(json.getAsJsonObject("nbt")));
        return stack;
    }

    // JSON members become string, byte (boolean), int, double or compound tags.
    private static CompoundTag toTag(JsonObject obj) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) tag.put(e.getKey(), toTag(v.getAsJsonObject()));
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) tag.putBoolean(e.getKey(), v.getAsBoolean());
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                double d = v.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) tag.putInt(e.getKey(), (int) d);
                else tag.putDouble(e.getKey(), d);
            } else if (v.isJsonPrimitive()) tag.putString(e.getKey(), v.getAsString());
            else throw new JsonSyntaxException("Unsupported nbt value for " + e.getKey() + ": " + v);
        }
        return tag;
    }
}

