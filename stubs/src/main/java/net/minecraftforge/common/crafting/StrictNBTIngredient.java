// Stand-in for Forge's StrictNBTIngredient (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

// Matches only stacks of the same item whose NBT equals the given stack's exactly.
public class StrictNBTIngredient extends AbstractIngredient {
    public static final IIngredientSerializer<StrictNBTIngredient> SERIALIZER = new IIngredientSerializer<>() {
        @Override
        public StrictNBTIngredient parse(FriendlyByteBuf buffer) {
            return new StrictNBTIngredient(buffer.m_130267_());
        }

        // {"item": "ns:path", "count": n, "nbt": {...}}
        @Override
        public StrictNBTIngredient parse(JsonObject json) {
            return new StrictNBTIngredient(CraftingHelper.getItemStack(json, true));
        }

        @Override
        public void write(FriendlyByteBuf buffer, StrictNBTIngredient ingredient) {
            buffer.m_130055_(ingredient.stack);
        }
    };

    private final ItemStack stack;

    protected StrictNBTIngredient(ItemStack stack) {
        this.stack = stack;
    }

    public static StrictNBTIngredient of(ItemStack stack) {
        return new StrictNBTIngredient(stack);
    }

    @Override
    public boolean test(ItemStack input) {
        if (input == null) return false;
        // Compares the raw NBT tags, whereas Forge compares the items, the damage values and the
        // share tags (areShareTagsEqual).
        return input.m_41720_() == stack.m_41720_() && Objects.equals(input.m_41783_(), stack.m_41783_());
    }

    @Override
    public ItemStack[] getItems() {
        return new ItemStack[]{stack.m_41777_()};
    }

    public ItemStack getStack() {
        return stack;
    }

    @Override
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    // {"type": "forge:nbt", "item": "ns:path", "count": n, "nbt": "<the tag as text>"}
    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", CraftingHelper.getID(SERIALIZER).toString());
        json.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        if (stack.hasTag()) json.addProperty("nbt", stack.getTag().toString());
        return json;
    }
}
