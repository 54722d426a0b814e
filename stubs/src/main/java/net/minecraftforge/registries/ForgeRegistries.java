// Stand-in for Forge's ForgeRegistries (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = view(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = view(BuiltInRegistries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(BuiltInRegistries.ENTITY_TYPE);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = view(BuiltInRegistries.MENU);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = view(BuiltInRegistries.MOB_EFFECT);
    public static final IForgeRegistry<Potion> POTIONS = view(BuiltInRegistries.POTION);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = view(BuiltInRegistries.RECIPE_TYPE);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = view(BuiltInRegistries.RECIPE_SERIALIZER);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = view(BuiltInRegistries.ATTRIBUTE);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = view(BuiltInRegistries.ENCHANTMENT);

    private static <T> IForgeRegistry<T> view(Registry<T> registry) {
        return new ForgeRegistry<>(registry);
    }
}
