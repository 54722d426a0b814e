// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Plain registries, filled by whoever creates the entries (vanilla constants register themselves, DeferredRegister the mod ones).
public class BuiltInRegistries {
    private static final List<Registry<?>> ALL = new ArrayList<>();

    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Block> f_256975_ = BLOCK;
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<Item> f_257033_ = ITEM;
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<SoundEvent> f_256894_ = SOUND_EVENT;
    public static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT);
    public static final Registry<Enchantment> f_256876_ = ENCHANTMENT;
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<Potion> POTION = create(Registries.POTION);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        ALL.add(registry);
        return registry;
    }

    /**
     * byKey and all have no counterpart in the game, which exposes its registries through
     * BuiltInRegistries.REGISTRY; here a key matches only when it is the identical instance.
     */
    public static Registry<?> byKey(ResourceKey<?> key) {
        for (Registry<?> registry : ALL) {
            if (registry.key() == key) {
                return registry;
            }
        }
        return null;
    }

    public static List<Registry<?>> all() {
        return List.copyOf(ALL);
    }
}
