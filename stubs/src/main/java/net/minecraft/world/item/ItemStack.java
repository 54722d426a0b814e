// Stand-in for net.minecraft.world.item.ItemStack (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

// A count of one item kind with an optional NBT tag (custom name under display.Name, damage under
// Damage, enchantments under Enchantments). Saves as {id, Count, tag} like vanilla.
public final class ItemStack implements ICapabilityProvider {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    public static final ItemStack f_41583_ = EMPTY;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static ItemStack of(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.tryParse(saved.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, saved.getByte("Count"));
        if (saved.contains("tag", 10)) stack.tag = saved.getCompound("tag").copy();
        return stack;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        return of(saved);
    }

    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) getCount());
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        return save(out);
    }

    // --- item and count

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean m_41619_() {
        return isEmpty();
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Item m_41720_() {
        return getItem();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int m_41613_() {
        return getCount();
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void m_41764_(int count) {
        setCount(count);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void m_41769_(int amount) {
        grow(amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void m_41774_(int amount) {
        shrink(amount);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public ItemStack m_41777_() {
        return copy();
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // Takes up to amount off this stack and returns it as a new stack.
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean m_150930_(Item other) {
        return is(other);
    }

    public boolean is(TagKey<Item> tagKey) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tagKey);
    }

    public boolean m_204117_(TagKey<Item> tagKey) {
        return is(tagKey);
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public int m_41741_() {
        return getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.tag, b.tag);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return isSameItemSameTags(a, b);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    // --- tag

    public boolean hasTag() {
        return !isEmpty() && tag != null && !tag.isEmpty();
    }

    public boolean m_41782_() {
        return hasTag();
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag m_41783_() {
        return getTag();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41784_() {
        return getOrCreateTag();
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    public void m_41751_(CompoundTag tag) {
        setTag(tag);
    }

    public CompoundTag getTagElement(String key) {
        return tag != null && tag.contains(key, 10) ? tag.getCompound(key) : null;
    }

    public CompoundTag getOrCreateTagElement(String key) {
        CompoundTag element = getTagElement(key);
        if (element == null) {
            element = new CompoundTag();
            getOrCreateTag().put(key, element);
        }
        return element;
    }

    public void removeTagKey(String key) {
        if (tag == null) return;
        tag.remove(key);
        if (tag.isEmpty()) tag = null;
    }

    // --- name

    public Component getHoverName() {
        CompoundTag display = getTagElement("display");
        // A Name that parses to null stays in the tag here; Minecraft removes it from display,
        // also when parsing throws, before falling back to the item's name.
        if (display != null && display.contains("Name", 8)) {
            Component name = Component.Serializer.m_130701_(display.getString("Name"));
            if (name != null) return name;
        }
        return getItem().getName(this);
    }

    public Component m_41786_() {
        return getHoverName();
    }

    public ItemStack setHoverName(Component name) {
        if (name == null) {
            resetHoverName();
        } else {
            getOrCreateTagElement("display").putString("Name", Component.Serializer.m_130703_(name));
        }
        return this;
    }

    public void resetHoverName() {
        CompoundTag display = getTagElement("display");
        if (display == null) return;
        display.remove("Name");
        if (display.isEmpty()) removeTagKey("display");
    }

    public boolean hasCustomHoverName() {
        CompoundTag display = getTagElement("display");
        return display != null && display.contains("Name", 8);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Rarity getRarity() {
        return getItem().getRarity(this);
    }

    // Name, the item's own lines, enchantments; then Forge's ItemTooltipEvent may change the list.
    public List<Component> getTooltipLines(Player player, TooltipFlag flag) {
        // Minecraft's tooltip holds more than this stub builds: the name styled by rarity and
        // italic when custom, plus dye, attribute modifier, unbreakable, can-destroy and
        // can-place-on lines, and, with advanced tooltips, durability and the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().m_7373_(this, player == null ? null : player.level(), lines, flag);
        boolean hidden = tag != null && (tag.getInt("HideFlags") & 1) != 0;
        if (!hidden) {
            EnchantmentHelper.getEnchantments(this).forEach((ench, level) -> lines.add(ench.getFullname(level)));
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    public boolean hasFoil() {
        return getItem().m_5812_(this);
    }

    // --- damage

    public boolean isDamageableItem() {
        return !isEmpty() && getItem().canBeDepleted() && (tag == null || !tag.getBoolean("Unbreakable"));
    }

    public boolean m_41763_() {
        return isDamageableItem();
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return tag == null ? 0 : tag.getInt("Damage");
    }

    public int m_41773_() {
        return getDamageValue();
    }

    public void setDamageValue(int damage) {
        getOrCreateTag().putInt("Damage", Math.max(0, damage));
    }

    public void m_41721_(int damage) {
        setDamageValue(damage);
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int m_41776_() {
        return getMaxDamage();
    }

    // Adds damage; a stack whose damage passes its maximum breaks (loses one item).
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity) {
        // Minecraft's version also takes a callback run when the item breaks, does nothing on the
        // client side, lets Unbreaking cancel points of damage and awards the break statistic;
        // this stub does none of these, so every point counts.
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().f_35937_) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // --- enchantments

    public void enchant(Enchantment enchantment, int level) {
        getOrCreateTag();
        if (!tag.contains("Enchantments", 9)) tag.put("Enchantments", new ListTag());
        tag.getList("Enchantments", 10).add(EnchantmentHelper.storeEnchantment(EnchantmentHelper.getEnchantmentId(enchantment), level));
    }

    public void m_41663_(Enchantment enchantment, int level) {
        enchant(enchantment, level);
    }

    public ListTag getEnchantmentTags() {
        return tag != null ? tag.getList("Enchantments", 10) : new ListTag();
    }

    public boolean isEnchanted() {
        return tag != null && tag.contains("Enchantments", 9) && !tag.getList("Enchantments", 10).isEmpty();
    }

    // --- use, through the item

    public boolean isEdible() {
        return getItem().isEdible();
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return getItem().getFoodProperties(this, entity);
    }

    public int m_41779_() {
        return getItem().m_8105_(this);
    }

    public UseAnim getUseAnimation() {
        return getItem().m_6164_(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().m_7203_(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft checks adventure-mode place-on rules and awards the use statistic around this
        // call; this stub hands the context straight to the item.
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int remainingTicks) {
        getItem().m_5551_(this, level, entity, remainingTicks);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingTicks) {
        getItem().m_5929_(level, entity, this, remainingTicks);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
