// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

// Hands and armour live in the inventory. Messages to the player go through displayClientMessage, which keeps them in
// receivedMessages; a server-side player overrides it to pass them on.
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final GameProfile gameProfile;
    public final List<Component> receivedMessages = new ArrayList<>();
    public AbstractContainerMenu f_36096_; // containerMenu
    public int f_36078_; // experienceLevel
    public float f_36080_; // experienceProgress
    public int totalExperience;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        m_20084_(gameProfile.getId());
        // The player stands at the block's own height here; Minecraft's constructor places him one
        // block above it.
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0f);
    }

    /**
     * Attack speed and luck are not added here, unlike Minecraft's player attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.f_22281_, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public GameProfile m_36316_() {
        return getGameProfile();
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory m_150109_() {
        return getInventory();
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Abilities m_150110_() {
        return getAbilities();
    }

    public void onUpdateAbilities() {
    }

    public void m_6885_() {
        onUpdateAbilities();
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public FoodData m_36324_() {
        return getFoodData();
    }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().f_46443_) foodData.addExhaustion(amount);
    }

    public void m_36399_(float amount) {
        causeFoodExhaustion(amount);
    }

    // A server player opens the menu on its client too; elsewhere nothing opens.
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public AbstractContainerMenu getContainerMenu() {
        return f_36096_;
    }

    /**
     * Read from the instabuild flag here; in Minecraft, client and server players take creative
     * mode from their game mode.
     */
    public boolean isCreative() {
        return abilities.f_35937_;
    }

    public boolean m_7500_() {
        return isCreative();
    }

    @Override
    public float getEyeHeight() {
        return getPose() == Pose.CROUCHING ? 1.27f : getPose() == Pose.STANDING ? 1.62f : 0.4f;
    }

    // --- messages and sounds

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public void m_5661_(Component message, boolean actionBar) {
        displayClientMessage(message, actionBar);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        playNotifySound(sound, source, volume, pitch);
    }

    // --- experience

    public int getExperienceLevel() {
        return f_36078_;
    }

    public void setExperienceLevel(int value) {
        f_36078_ = value;
    }

    public float getExperienceProgress() {
        return f_36080_;
    }

    public void setExperienceProgress(float value) {
        f_36080_ = value;
    }

    public int getXpNeededForNextLevel() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /**
     * No Forge XpChange event is posted and the score is not raised, unlike the Forge-patched
     * method.
     */
    public void giveExperiencePoints(int points) {
        f_36080_ += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + points, Integer.MAX_VALUE));
        while (f_36080_ < 0.0f) {
            float lost = f_36080_ * getXpNeededForNextLevel();
            if (f_36078_ > 0) {
                m_6749_(-1);
                f_36080_ = 1.0f + lost / getXpNeededForNextLevel();
            } else {
                m_6749_(-1);
                f_36080_ = 0.0f;
            }
        }
        while (f_36080_ >= 1.0f) {
            f_36080_ = (f_36080_ - 1.0f) * getXpNeededForNextLevel();
            m_6749_(1);
            f_36080_ /= getXpNeededForNextLevel();
        }
    }

    /**
     * The keepInventory game rule is not checked here; in Minecraft it makes the reward 0.
     */
    @Override
    protected int getExperienceReward() {
        return isSpectator() ? 0 : Math.min(f_36078_ * 7, 100);
    }

    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0f;
            totalExperience = 0;
        }
    }

    // --- items

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.getIndex(), stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public boolean m_36356_(ItemStack stack) {
        return addItem(stack);
    }

    // The stack is dropped at the player's feet; the thrower is recorded so only others pick it up at once.
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Unlike Minecraft, the item gets no throwing velocity and Forge's ItemTossEvent is not
        // posted.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.m_32010_(40);
        if (includeThrowerName) item.setThrower(getUUID());
        level().addFreshEntity(item);
        return item;
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, includeThrowerName);
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.getFoodProperties(this);
        if (food != null) foodData.eat(food);
        return super.eat(level, stack);
    }

    // --- flight, movement, damage

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void m_36320_() {
        startFallFlying();
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    public void m_36321_() {
        stopFallFlying();
    }

    // A player who may fly takes no fall damage.
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.f_35936_ && super.causeFallDamage(distance, multiplier, source);
    }

    @Override
    public void makeStuckInBlock(BlockState state, Vec3 multiplier) {
        if (!abilities.f_35935_) super.makeStuckInBlock(state, multiplier);
    }

    // How fast the player digs the block (the bare hand's speed: tools are not stood in), five times slower in water
    // without Aqua Affinity and five times slower off the ground; Forge's BreakSpeed event may change it or cancel.
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = 1.0f;
        if (isInWater() && !EnchantmentHelper.hasAquaAffinity(this)) speed /= 5.0f;
        if (!onGround()) speed /= 5.0f;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0f : event.getNewSpeed();
    }

    @Override
    public void setShiftKeyDown(boolean value) {
        super.setShiftKeyDown(value);
        updatePose();
    }

    /**
     * Unlike Minecraft, sleeping and riptide poses are never chosen, and no check is made that the
     * pose fits the space around the player.
     */
    private void updatePose() {
        Pose pose = isFallFlying() ? Pose.FALL_FLYING : isSwimming() ? Pose.SWIMMING
            : isShiftKeyDown() && !abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING;
        if (!isDeadOrDying()) setPose(pose);
    }

    /**
     * Minecraft lets every damage type in the bypasses-invulnerability tag through and scales mob
     * damage by difficulty; here only generic kill passes and nothing is scaled.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.m_276093_(DamageTypes.GENERIC_KILL)) return false;
        return super.hurt(source, amount);
    }

    /**
     * Exhaustion is added even when the hit does no damage; Minecraft adds it only when damage
     * remains after armour and absorption.
     */
    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
        causeFoodExhaustion(source.type().exhaustion());
    }

    // A player's tick starts by making him solid again, unless he is a spectator.
    @Override
    public void m_8119_() {
        f_19794_ = isSpectator();
        super.m_8119_();
        if (abilities.f_35935_) f_19789_ = 0.0f;
        if (!level().f_46443_) foodData.tick(this);
        updatePose();
    }

    // --- saving

    @Override
    public void m_7380_(CompoundTag tag) {
        // Abilities, ender chest items, score and the food tick timer are not saved here, unlike
        // Minecraft.
        super.m_7380_(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", f_36078_);
        tag.putFloat("XpP", f_36080_);
        tag.putInt("XpTotal", totalExperience);
        tag.putInt("foodLevel", foodData.getFoodLevel());
        tag.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
        tag.putFloat("foodExhaustionLevel", foodData.getExhaustionLevel());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        f_36078_ = tag.getInt("XpLevel");
        f_36080_ = tag.getFloat("XpP");
        totalExperience = tag.getInt("XpTotal");
        if (tag.contains("foodLevel")) {
            foodData.setFoodLevel(tag.getInt("foodLevel"));
            foodData.setSaturation(tag.getFloat("foodSaturationLevel"));
            foodData.setExhaustion(tag.getFloat("foodExhaustionLevel"));
        }
    }
}
