// Stand-in for net.minecraft.world.item.Item (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

// An item kind. The host calls the obfuscated names of the overridable members; those call the
// readable ones, which hold the default, so a subclass may override either name.
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties foodProperties;
    private final Rarity rarity;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
        this.rarity = properties.rarity;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override
    public Item asItem() {
        return this;
    }

    // --- use

    // Food starts being eaten (finished in finishUsingItem); anything else does nothing.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isEdible()) return InteractionResultHolder.pass(stack);
        if (foodProperties.canAlwaysEat() || player.getFoodData().needsFood() || player.getAbilities().invulnerable) {
            player.m_6672_(hand);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.fail(stack);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return isEdible() ? entity.eat(level, stack) : stack;
    }

    public int getUseDuration(ItemStack stack) {
        if (!isEdible()) return 0;
        return foodProperties.isFastFood() ? 16 : 32;
    }

    public int m_8105_(ItemStack stack) {
        return getUseDuration(stack);
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return isEdible() ? UseAnim.EAT : UseAnim.NONE;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return getUseAnimation(stack);
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
    }

    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        onUseTick(level, entity, stack, remainingTicks);
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
        releaseUsing(stack, level, entity, remainingTicks);
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    // --- looks

    public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        appendHoverText(stack, level, tooltip, flag);
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public boolean m_5812_(ItemStack stack) {
        return isFoil(stack);
    }

    /**
     * Returns the stored rarity even for an enchanted stack, unlike Minecraft, which raises COMMON
     * and UNCOMMON to RARE and RARE to EPIC when the stack is enchanted.
     */
    public Rarity getRarity(ItemStack stack) {
        return rarity;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    // --- properties

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    public boolean isEdible() {
        return foodProperties != null;
    }

    public boolean m_41472_() {
        return isEdible();
    }

    public FoodProperties getFoodProperties() {
        return foodProperties;
    }

    public FoodProperties m_41473_() {
        return getFoodProperties();
    }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
        return getFoodProperties();
    }

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    public boolean hasCraftingRemainingItem() {
        return craftingRemainingItem != null;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.getPath();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties foodProperties;
        Rarity rarity = Rarity.COMMON;
        Item craftingRemainingItem;

        /**
         * Nothing is checked against durability here, unlike Minecraft, where stacksTo throws once
         * a maximum damage is set, since a damageable item cannot stack.
         */
        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41487_(int size) {
            return stacksTo(size);
        }

        // A damageable item never stacks.
        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }
    }
}
