// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.datafixers.util.Pair;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];
    private float health;
    private float lastHurt;
    public int invulnerableTime;
    private boolean dead;
    private boolean fallFlying;
    protected boolean jumping;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int swingTime;
    public boolean swinging;
    public int hurtTime;
    public int deathTime;
    public float f_20883_, f_20884_; // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_; // yHeadRot, yHeadRotO
    public float f_20920_, f_20921_; // oAttackAnim, attackAnim
    public float xxa, yya, zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        Arrays.fill(equipment, ItemStack.EMPTY);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // The game's builder adds more attributes than these four, Forge's gravity and swim speed
        // among them.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.f_22278_).add(Attributes.MOVEMENT_SPEED).add(Attributes.f_22284_);
    }

    @Override
    protected void m_8097_() {
    }

    // --- attributes and health

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return getAttribute(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public float m_21223_() {
        return getHealth();
    }

    public void setHealth(float value) {
        health = Math.max(0.0f, Math.min(value, getMaxHealth()));
    }

    public void m_21153_(float value) {
        setHealth(value);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float m_21233_() {
        return getMaxHealth();
    }

    public void heal(float amount) {
        // Unlike Forge, no heal event is posted that could change or cancel the amount.
        if (health > 0.0f) setHealth(health + amount);
    }

    public void m_5634_(float amount) {
        heal(amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0f;
    }

    @Override
    public boolean m_6087_() {
        return !isRemoved();
    }

    // --- effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Collection<MobEffectInstance> m_21220_() {
        return getActiveEffects();
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean m_7292_(MobEffectInstance instance) {
        return addEffect(instance);
    }

    // Forge's Applicable event may deny the effect; Added fires once the effect is in place.
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        // Unlike the game, the undead are not kept from regeneration and poison, Added fires after
        // the map changes instead of before, and no attribute modifiers of the effect are applied.
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        boolean changed;
        if (old == null) {
            activeEffects.put(instance.getEffect(), instance);
            changed = true;
        } else {
            changed = old.update(instance);
        }
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        return changed;
    }

    public boolean removeEffect(MobEffect effect) {
        // Unlike Forge, no cancelable Remove event is posted, here or in removeAllEffects.
        return activeEffects.remove(effect) != null;
    }

    public boolean m_21195_(MobEffect effect) {
        return removeEffect(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    // A block collider between the two eye positions, or another level, blocks the sight.
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        ClipContext sight = new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        return level().clip(sight).getType() == HitResult.Type.MISS;
    }

    // --- damage

    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, shields never block and the attacker pushes nothing away here.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (isInvulnerableTo(source) || level().f_46443_ || isDeadOrDying()) return false;
        if (hasEffect(MobEffects.FIRE_RESISTANCE) && isFire(source)) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(source, amount);
            f_19864_ = true;
        }
        // A hit with 1 to 10 invulnerable ticks left keeps a larger earlier lastHurt here, where
        // the game sets it to the new amount.
        lastHurt = Math.max(lastHurt, amount);
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (isDeadOrDying()) die(source);
        return true;
    }

    private static boolean isFire(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_)
            || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_);
    }

    // Forge's hurt event may cancel or change the amount; Resistance takes 20% per level off the rest.
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        // Only Resistance cuts damage here; armor, enchantment protection and absorption are
        // skipped, unlike the game.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.m_276093_(DamageTypes.GENERIC_KILL)) {
            amount *= Math.max(0.0f, 1.0f - 0.2f * (resistance.getAmplifier() + 1));
        }
        if (amount > 0.0f) setHealth(getHealth() - amount);
    }

    // Death can be cancelled through Forge. Loot tables are not run, so the drops event starts empty but for a dead
    // player's inventory; experience is dropped as an orb when a player made the kill (or a player died), after
    // Forge's experience event.
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (isRemoved() || dead) return;
        dead = true;
        setPose(Pose.DYING);
        if (level().f_46443_) return;
        Player killer = source.getEntity() instanceof Player p ? p : null;
        LootingLevelEvent looting = new LootingLevelEvent(this, source, 0);
        MinecraftForge.EVENT_BUS.post(looting);
        List<ItemEntity> drops = new ArrayList<>();
        if (this instanceof Player player) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().removeItemNoUpdate(i);
                if (stack.isEmpty()) continue;
                ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
                item.m_32010_(40);
                drops.add(item);
            }
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, looting.getLootingLevel(), killer != null))) {
            drops.forEach(level()::addFreshEntity);
        }
        // The game also rewards a player who hurt the entity in the last 100 ticks and splits the
        // reward over several orbs; here only a player as the source's entity counts, and one orb
        // carries all.
        int reward = getExperienceReward();
        if (reward > 0 && (killer != null || this instanceof Player)) {
            LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, killer, reward);
            if (!MinecraftForge.EVENT_BUS.post(xp) && xp.getDroppedExperience() > 0) {
                level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), xp.getDroppedExperience()));
            }
        }
    }

    protected int getExperienceReward() {
        return 0;
    }

    @Override
    public void kill() {
        m_6469_(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * Unlike Forge, no event is posted that could cancel or change this push.
     */
    public void m_147240_(double strength, double x, double z) {
        AttributeInstance resistance = getAttribute(Attributes.f_22278_);
        strength *= 1.0 - (resistance == null ? 0.0 : resistance.getValue());
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0.0 || len < 1.0E-5) return;
        f_19812_ = true;
        Vec3 old = getDeltaMovement();
        double px = x / len * strength, pz = z / len * strength;
        setDeltaMovement(old.x / 2.0 - px, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - pz);
    }

    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player player && player.isCreative()) return false;
        return target.isAlive() && !target.isInvulnerable() && !target.isSpectator();
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity m_21188_() {
        return getLastHurtByMob();
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    public void m_6703_(LivingEntity mob) {
        setLastHurtByMob(mob);
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public LivingEntity m_21214_() {
        return getLastHurtMob();
    }

    public void m_21335_(Entity target) {
        lastHurtMob = target instanceof LivingEntity living ? living : null;
    }

    public MobType m_6336_() {
        return MobType.UNDEFINED;
    }

    // --- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment[slot.ordinal()];
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return getItemBySlot(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment[slot.ordinal()] = stack;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        setItemSlot(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return getItemInHand(hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemInHand(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21205_() {
        return getMainHandItem();
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21206_() {
        return getOffhandItem();
    }

    // Feet first, as the host lists them.
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    /**
     * The hand is ignored and a running swing restarts; the game lets a recent swing go on,
     * records the arm and tells watching clients.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public void m_6674_(InteractionHand hand) {
        swing(hand);
    }

    // --- using items (eating, drinking, charging)

    public void startUsingItem(InteractionHand hand) {
        // Unlike Forge, no start event may change the use time or refuse the use.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41779_();
    }

    public void m_6672_(InteractionHand hand) {
        startUsingItem(hand);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public boolean m_6117_() {
        return isUsingItem();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public ItemStack m_21211_() {
        return getUseItem();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void m_5810_() {
        stopUsingItem();
    }

    // Letting go early: the item hears how long was left, then use stops.
    public void releaseUsingItem() {
        // Unlike Forge, no stop event can keep releaseUsing from being called.
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        stopUsingItem();
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        // Unlike the game, the held stack must be this very object rather than the same item, and
        // completion is not limited to the server or to items not used on release.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItemRemaining = getUseItemRemainingTicks(); // as Forge's use-tick hook: the count goes on from what the entity reports
        useItem.onUseTick(level(), this, useItemRemaining);
        if (isUsingItem() && --useItemRemaining <= 0) completeUsingItem();
    }

    // The item finishes (food is eaten through eat); Forge's finish event may swap the resulting stack.
    private void completeUsingItem() {
        ItemStack used = useItem;
        InteractionHand hand = usedHand;
        ItemStack before = used.copy();
        ItemStack result = used.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, before, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        stopUsingItem();
        if (event.getResultStack() != used) setItemInHand(hand, event.getResultStack());
    }

    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.getFoodProperties(this);
        if (food != null && !level.f_46443_) {
            for (Pair<MobEffectInstance, Float> effect : food.getEffects()) {
                MobEffectInstance e = effect.getFirst();
                if (getRandom().nextFloat() < effect.getSecond()) {
                    addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier(), e.isAmbient(), e.isVisible(), e.showIcon()));
                }
            }
        }
        if (!(this instanceof Player player && player.getAbilities().f_35937_)) stack.shrink(1);
        return stack;
    }

    // --- rotation, flight, glowing

    public float getYHeadRot() {
        return f_20885_;
    }

    public void setYHeadRot(float value) {
        f_20885_ = value;
    }

    public float getYBodyRot() {
        return f_20883_;
    }

    public void setYBodyRot(float value) {
        f_20883_ = value;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean m_21255_() {
        return isFallFlying();
    }

    protected void setFallFlying(boolean value) {
        fallFlying = value;
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING);
    }

    public void setJumping(boolean value) {
        jumping = value;
    }

    // A jump from the ground, then the walking input goes to travel.
    public void aiStep() {
        // Unlike the game, there is no 10-tick delay between jumps, no sprint-jump push and no
        // Forge jump event.
        if (jumping && onGround()) {
            MobEffectInstance boost = getEffect(MobEffects.JUMP);
            setDeltaMovement(getDeltaMovement().x, 0.42 + (boost == null ? 0.0 : 0.1 * (boost.getAmplifier() + 1)), getDeltaMovement().z);
            f_19812_ = true;
        }
        travel(new Vec3(xxa, yya, zza));
    }

    // The walking input (strafe, up, forward), turned by the yaw, speeds the motion up: by the movement speed on the
    // ground, a little in the air. The entity moves by its motion; then gravity pulls it down (not a flying player nor
    // an entity without gravity) and drag slows it, most on the ground.
    public void travel(Vec3 input) {
        // Speed and drag ignore the block beneath, so ice acts as any block; Slow Falling,
        // Levitation, swimming and gliding are not handled, unlike the game.
        Player flyer = this instanceof Player player && player.getAbilities().f_35935_ ? player : null;
        double speed = onGround() ? getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3 : 1.0)
            : flyer != null ? flyer.getAbilities().getFlyingSpeed() : 0.02;
        if (input.length() > 1.0E-7) {
            Vec3 v = (input.length() > 1.0 ? input.normalize() : input).scale(speed);
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(m.x * drag, flyer != null ? m.y * 0.6 : isNoGravity() ? m.y * 0.98 : (m.y - 0.08) * 0.98, m.z * drag);
    }

    // Forge's fall event may cancel the landing or change its distance and multiplier; then each block fallen past the
    // third (and past the jump boost's levels) costs a point of health.
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        MobEffectInstance boost = getEffect(MobEffects.JUMP);
        float safe = 3.0f + (boost == null ? 0 : boost.getAmplifier() + 1);
        // No landing sound plays, and the result is hurt's answer, where the game returns true
        // whenever the damage is above zero.
        int damage = (int) Math.ceil((event.getDistance() - safe) * event.getDamageMultiplier());
        return damage > 0 && m_6469_(source, damage);
    }

    // --- ticking

    @Override
    public void m_8119_() {
        // Unlike Forge, no cancelable living-tick event is posted first.
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (invulnerableTime == 0) lastHurt = 0.0f;
        if (!level().f_46443_) {
            for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
                // Unlike Forge, an ending effect posts no Expired event.
                if (!effect.tick(this)) activeEffects.remove(effect.getEffect(), effect);
            }
        }
        updateUsingItem();
        aiStep();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        f_20921_ = swinging ? swingTime / 6.0f : 0.0f;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // The game removes a dead entity only on the server; here the client does as well.
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    // --- saving

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.save(new CompoundTag()));
        tag.put("active_effects", effects);
        // Only base values are saved, without modifiers, unlike the game.
        ListTag attrs = new ListTag();
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            AttributeInstance instance = getAttribute(attribute);
            if (instance == null) continue;
            CompoundTag a = new CompoundTag();
            a.putString("Name", String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(attribute)));
            a.putDouble("Base", instance.getBaseValue());
            attrs.add(a);
        }
        tag.put("Attributes", attrs);
        // The game's LivingEntity saves no equipment, and it saves absorption, hurt and death
        // timers and fall-flying, which are left out here.
        if (!(this instanceof Player)) {
            ListTag items = new ListTag();
            for (EquipmentSlot slot : EquipmentSlot.values()) items.add(getItemBySlot(slot).save(new CompoundTag()));
            tag.put("Equipment", items);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        ListTag attrs = tag.getList("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag a = attrs.getCompound(i);
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(a.getString("Name")));
            AttributeInstance instance = attribute == null ? null : getAttribute(attribute);
            if (instance != null) instance.setBaseValue(a.getDouble("Base"));
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        ListTag effects = tag.getList("active_effects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
            if (effect != null) activeEffects.put(effect.getEffect(), effect);
        }
        ListTag items = tag.getList("Equipment", 10);
        EquipmentSlot[] slots = EquipmentSlot.values();
        for (int i = 0; i < items.size() && i < slots.length; i++) setItemSlot(slots[i], ItemStack.of(items.getCompound(i)));
    }
}
