// Stand-in for net.minecraft.world.item.crafting.Ingredient (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;

// Accepts the stacks whose item is one of its values (single items or item tags). Subclasses with
// their own serializer (Forge) travel as -1, their serializer id, then their own data.
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Stream.empty());

    private final Value[] values;

    protected Ingredient(Stream<? extends Value> values) {
        this.values = values.toArray(Value[]::new);
    }

    // Tags are looked up on every call, so an ingredient made before tags load still sees them.
    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) stacks.addAll(value.getItems());
        return stacks.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack candidate : getItems()) {
            if (candidate.is(stack.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public boolean isSimple() {
        return true;
    }

    // Forge: null means the vanilla form (a list of stacks).
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public void toNetwork(FriendlyByteBuf buffer) {
        IIngredientSerializer<? extends Ingredient> serializer = getSerializer();
        if (serializer != null) {
            buffer.writeVarInt(-1);
            buffer.writeResourceLocation(CraftingHelper.getID(serializer));
            ((IIngredientSerializer<Ingredient>) serializer).write(buffer, this);
            return;
        }
        ItemStack[] items = getItems();
        buffer.writeVarInt(items.length);
        for (ItemStack stack : items) buffer.m_130055_(stack);
    }

    public void m_43923_(FriendlyByteBuf buffer) {
        toNetwork(buffer);
    }

    public static Ingredient fromNetwork(FriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        if (size == -1) {
            ResourceLocation id = buffer.readResourceLocation();
            IIngredientSerializer<?> serializer = CraftingHelper.getSerializer(id);
            if (serializer == null) throw new IllegalArgumentException("Unknown ingredient serializer: " + id);
            return serializer.parse(buffer);
        }
        List<ItemStack> stacks = new ArrayList<>();
        // Minecraft keeps every stack read here, while going through of() drops empty ones, so a
        // list of only empty stacks comes back as EMPTY.
        for (int i = 0; i < size; i++) stacks.add(buffer.m_130267_());
        return of(stacks.stream());
    }

    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        return fromNetwork(buffer);
    }

    // {"item": id}, {"tag": id}, a list of those, or (Forge) an object with a registered "type".
    public static Ingredient fromJson(JsonElement json) {
        return fromJson(json, true);
    }

    public static Ingredient m_43917_(JsonElement json) {
        return fromJson(json);
    }

    public static Ingredient fromJson(JsonElement json, boolean allowEmpty) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject() && json.getAsJsonObject().has("type")) return CraftingHelper.getIngredient(json, allowEmpty);
        if (json.isJsonObject()) return fromValues(Stream.of(valueFromJson(json.getAsJsonObject())));
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty() && !allowEmpty) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            List<Value> list = new ArrayList<>();
            // Forge reads each array entry as a full ingredient, so typed entries are allowed in a
            // list; here an entry with "type" fails in valueFromJson.
            for (JsonElement e : array) list.add(valueFromJson(e.getAsJsonObject()));
            return fromValues(list.stream());
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    public static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.ITEM.get(id);
            // Minecraft looks the id up with getOptional, failing on an unknown one, and also
            // rejects air; this stub checks only for null.
            if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
            return new ItemValue(new ItemStack(item));
        }
        if (json.has("tag")) {
            return new TagValue(TagKey.create(Registries.ITEM, new ResourceLocation(json.get("tag").getAsString())));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    public static Ingredient fromValues(Stream<? extends Value> values) {
        Ingredient ingredient = new Ingredient(values);
        return ingredient.isEmpty() ? EMPTY : ingredient;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient m_43929_(ItemLike... items) {
        return of(items);
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(s -> !s.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    public interface Value {
        Collection<ItemStack> getItems();
    }

    public static class ItemValue implements Value {
        private final ItemStack item;

        public ItemValue(ItemStack item) {
            this.item = item;
        }

        @Override
        public Collection<ItemStack> getItems() {
            return List.of(item);
        }
    }

    public static class TagValue implements Value {
        private final TagKey<Item> tag;

        public TagValue(TagKey<Item> tag) {
            this.tag = tag;
        }

        @Override
        public Collection<ItemStack> getItems() {
            List<ItemStack> stacks = new ArrayList<>();
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
                for (Holder<Item> holder : set) stacks.add(new ItemStack(holder.value()));
            });
            return stacks;
        }
    }
}
