// Stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;

// Vanilla types register themselves in BuiltInRegistries.ENTITY_TYPE; ids and descriptions come from there.
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.of(ArmorStand::new, MobCategory.MISC).sized(0.5f, 1.975f));
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<Bee> BEE = register("bee", Builder.of(Bee::new, MobCategory.CREATURE).sized(0.7f, 0.6f));
    /**
     * Cows, pigs, rabbits and sheep are built as plain Animal, and several monsters as plain
     * Monster. In the game each type has its own class and behaviour.
     */
    public static final EntityType<Animal> f_20557_ = register("cow", Builder.of(Animal::new, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Creeper> f_20558_ = register("creeper", Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6f, 1.7f));
    public static final EntityType<DragonFireball> DRAGON_FIREBALL = register("dragon_fireball", Builder.<DragonFireball>of(DragonFireball::new, MobCategory.MISC).sized(1.0f, 1.0f));
    public static final EntityType<Monster> f_20563_ = register("elder_guardian", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.9975f, 1.9975f));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.of(EnderDragon::new, MobCategory.MONSTER).sized(16.0f, 8.0f));
    public static final EntityType<EnderDragon> f_20565_ = ENDER_DRAGON;
    public static final EntityType<Monster> f_20458_ = register("enderman", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6f, 2.9f));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", Builder.of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f));
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", Builder.<LargeFireball>of(LargeFireball::new, MobCategory.MISC).sized(1.0f, 1.0f));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", Builder.of(ItemFrame::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<Animal> f_20510_ = register("pig", Builder.of(Animal::new, MobCategory.CREATURE).sized(0.9f, 0.9f));
    public static final EntityType<Animal> f_20517_ = register("rabbit", Builder.of(Animal::new, MobCategory.CREATURE).sized(0.4f, 0.5f));
    public static final EntityType<Animal> f_20520_ = register("sheep", Builder.of(Animal::new, MobCategory.CREATURE).sized(0.9f, 1.3f));
    public static final EntityType<Monster> f_20524_ = register("skeleton", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<Monster> f_20479_ = register("spider", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.4f, 0.9f));
    public static final EntityType<PrimedTnt> TNT = register("tnt", Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC).sized(0.98f, 0.98f));
    public static final EntityType<Monster> f_217015_ = register("warden", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.9f, 2.9f));
    public static final EntityType<WitherBoss> f_20496_ = register("wither", Builder.of(WitherBoss::new, MobCategory.MONSTER).sized(0.9f, 3.5f));
    public static final EntityType<Wolf> f_20499_ = register("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6f, 0.85f));
    public static final EntityType<Monster> f_20501_ = register("zombie", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String builderId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String builderId) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.builderId = builderId;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(id));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    public static Optional<EntityType<?>> m_20632_(String id) {
        return byString(id);
    }

    // A new entity in the level, not yet added to it; null for types that cannot be made this way (the player).
    public T create(Level level) {
        // The game also returns null when the type's feature flags are not enabled in the level.
        // This stub checks only for a missing factory.
        return factory == null ? null : factory.create(this, level);
    }

    public T m_20615_(Level level) {
        return create(level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id != null ? "entity." + id.getNamespace() + "." + id.getPath() : "entity." + builderId.replace(':', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component m_20676_() {
        return getDescription();
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            // Tracking range and update interval are discarded here. The game keeps them to decide
            // how far and how often the entity is sent to clients.
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
