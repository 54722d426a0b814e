// Stand-in for net.minecraft.world.item.Items (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// The vanilla items the project names, each registered in BuiltInRegistries.ITEM under its id (the
// obfuscated names are the vanilla field names). An id that is also a registered block gets a
// BlockItem; every other vanilla block that has an item in the game gets one at the end.
public class Items {
    private static final Block FIRST_THE_BLOCKS = Blocks.AIR;
    private static final Set<String> NO_BLOCK_ITEM = Set.of("air", "water", "lava", "wall_torch", "soul_wall_torch", "fire",
        "soul_fire", "nether_portal", "end_portal", "end_gateway", "frosted_ice", "carrots", "potatoes", "beetroots", "wheat",
        "powder_snow");

    public static final Item AIR = register("air");
    public static final Item f_41852_ = AIR;
    public static final Item f_42594_ = register("cobblestone");
    public static final Item f_42799_ = register("oak_sapling");
    public static final Item f_41902_ = register("sponge");
    public static final Item f_41904_ = register("glass");
    public static final Item f_41854_ = register("lapis_block");
    public static final Item f_41859_ = register("note_block");
    public static final Item f_41912_ = register("gold_block");
    public static final Item f_41913_ = register("iron_block");
    public static final Item f_41996_ = register("tnt");
    public static final Item f_41997_ = register("bookshelf");
    public static final Item f_41999_ = register("obsidian");
    public static final Item f_42009_ = register("chest");
    public static final Item f_41959_ = register("diamond_block");
    public static final Item f_41980_ = register("ice");
    public static final Item f_41982_ = register("cactus");
    public static final Item f_41984_ = register("jukebox");
    public static final Item f_42048_ = register("netherrack");
    public static final Item f_42049_ = register("soul_sand");
    public static final Item f_42054_ = register("glowstone");
    public static final Item f_42094_ = register("lily_pad");
    /**
     * Minecraft gives the dragon egg item epic rarity and the conduit rare rarity; both get
     * default properties here.
     */
    public static final Item f_42104_ = register("dragon_egg");
    public static final Item f_42110_ = register("emerald_block");
    public static final Item f_42083_ = register("stone_button");
    public static final Item f_42146_ = register("anvil");
    public static final Item f_42153_ = register("redstone_block");
    public static final Item f_42155_ = register("hopper");
    public static final Item f_42201_ = register("packed_ice");
    public static final Item f_42258_ = register("magma_block");
    public static final Item f_42279_ = register("turtle_egg");
    public static final Item f_42285_ = register("tube_coral_block");
    public static final Item f_42286_ = register("brain_coral_block");
    public static final Item f_42287_ = register("bubble_coral_block");
    public static final Item f_42288_ = register("fire_coral_block");
    public static final Item f_42289_ = register("horn_coral_block");
    public static final Item f_42363_ = register("blue_ice");
    public static final Item f_42364_ = register("conduit");
    public static final Item f_42350_ = register("repeater");
    public static final Item f_42351_ = register("comparator");
    public static final Item COAL_BLOCK = register("coal_block");
    public static final Item f_42354_ = register("turtle_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(275)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item ARROW = register("arrow");
    public static final Item COAL = register("coal");
    public static final Item f_42413_ = COAL;
    public static final Item f_42415_ = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().durability(250)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561)));
    /**
     * The diamond shovel and pickaxe are plain items here, where Minecraft uses its shovel and
     * pickaxe classes with the diamond tier, so they mine no faster than Item.
     */
    public static final Item f_42389_ = register("diamond_shovel", new Item.Properties().durability(1561));
    public static final Item f_42390_ = register("diamond_pickaxe", new Item.Properties().durability(1561));
    public static final Item STICK = register("stick");
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(new Item.Properties().durability(250)));
    public static final Item f_42402_ = register("feather");
    public static final Item f_42403_ = register("gunpowder");
    public static final Item f_42404_ = register("wheat_seeds", new ItemNameBlockItem(Blocks.f_50092_, new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item.Properties());
    public static final Item BREAD = register("bread", food(5, 0.6F));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240)));
    public static final Item f_42471_ = register("iron_boots", new ArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(195)));
    public static final Item f_42484_ = register("flint");
    /**
     * food() adds no meat flag, and neither do the chicken and rotten flesh builders; in Minecraft
     * all raw and cooked porkchop, beef, chicken, mutton and rabbit, and rotten flesh, are meat.
     */
    public static final Item PORKCHOP = register("porkchop", food(3, 0.3F));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", food(8, 0.8F));
    public static final Item f_42436_ = register("golden_apple", new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties.Builder().nutrition(4).saturationMod(1.2F).alwaysEat().effect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0F).effect(new MobEffectInstance(MobEffects.f_19617_, 2400, 0), 1.0F).build()));
    /**
     * Minecraft registers this as its own item class that always shows the enchantment glint; here
     * it is a plain Item.
     */
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC).food(new FoodProperties.Builder().nutrition(4).saturationMod(1.2F).alwaysEat().effect(new MobEffectInstance(MobEffects.REGENERATION, 400, 1), 1.0F).effect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 6000, 0), 1.0F).effect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), 1.0F).effect(new MobEffectInstance(MobEffects.f_19617_, 2400, 3), 1.0F).build()));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item f_42447_ = register("water_bucket", new BucketItem(Blocks.f_49990_, new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item f_42448_ = LAVA_BUCKET;
    public static final Item f_42451_ = register("redstone");
    /**
     * Snowball, ender pearl, shears, shield, bucket, lava bucket, compass, fire charge, lead, name
     * tag, bone meal, glass bottle, ender eye, spyglass, goat horn and chorus fruit are plain
     * items here; Minecraft gives each its own item class with its use behaviour.
     */
    public static final Item f_42452_ = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item f_42454_ = register("leather");
    public static final Item f_42516_ = register("paper");
    public static final Item f_42517_ = register("book");
    public static final Item f_42518_ = register("slime_ball");
    public static final Item f_42522_ = register("compass");
    public static final Item f_42524_ = register("clock");
    public static final Item f_42525_ = register("glowstone_dust");
    public static final Item COD = register("cod", food(2, 0.1F));
    public static final Item SALMON = register("salmon", food(2, 0.1F));
    public static final Item COOKED_COD = register("cooked_cod", food(5, 0.6F));
    public static final Item COOKED_SALMON = register("cooked_salmon", food(6, 0.8F));
    public static final Item INK_SAC = register("ink_sac");
    public static final Item f_42534_ = register("lapis_lazuli");
    public static final Item f_42498_ = register("black_dye");
    public static final Item BONE_MEAL = register("bone_meal");
    public static final Item f_42499_ = BONE_MEAL;
    public static final Item f_42500_ = register("bone");
    public static final Item SUGAR = register("sugar");
    public static final Item f_42501_ = SUGAR;
    public static final Item f_42502_ = register("cake", new Item.Properties().stacksTo(1));
    public static final Item f_42574_ = register("shears", new Item.Properties().durability(238));
    /**
     * Pumpkin, melon and beetroot seeds, and the carrot, are plain items here; Minecraft makes
     * them ItemNameBlockItem for their stem or crop block, so here they plant nothing.
     */
    public static final Item f_42577_ = register("pumpkin_seeds");
    public static final Item f_42578_ = register("melon_seeds");
    public static final Item BEEF = register("beef", food(3, 0.3F));
    public static final Item COOKED_BEEF = register("cooked_beef", food(8, 0.8F));
    public static final Item CHICKEN = register("chicken", new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationMod(0.3F).effect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.3F).build()));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", food(6, 0.6F));
    public static final Item f_42583_ = register("rotten_flesh", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationMod(0.1F).effect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8F).build()));
    public static final Item f_42584_ = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item f_42585_ = register("blaze_rod");
    public static final Item f_42586_ = register("ghast_tear");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item f_42587_ = register("gold_nugget");
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item f_42589_ = POTION;
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item f_42590_ = GLASS_BOTTLE;
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye");
    public static final Item f_42592_ = FERMENTED_SPIDER_EYE;
    public static final Item f_42545_ = register("ender_eye");
    public static final Item f_42613_ = register("fire_charge");
    public static final Item EMERALD = register("emerald");
    public static final Item f_42616_ = EMERALD;
    public static final Item f_42619_ = register("carrot", food(3, 0.6F));
    public static final Item f_42677_ = register("golden_carrot", food(6, 1.2F));
    public static final Item f_42686_ = register("nether_star");
    public static final Item f_42692_ = register("quartz");
    public static final Item RABBIT = register("rabbit", food(3, 0.3F));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", food(5, 0.6F));
    public static final Item f_42648_ = register("rabbit_foot");
    public static final Item f_42655_ = register("lead");
    public static final Item f_42656_ = register("name_tag");
    public static final Item MUTTON = register("mutton", food(2, 0.3F));
    public static final Item COOKED_MUTTON = register("cooked_mutton", food(6, 0.8F));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationMod(0.3F).alwaysEat().build()));
    public static final Item f_42733_ = register("beetroot_seeds");
    public static final Item f_42740_ = register("shield", new Item.Properties().durability(336));
    public static final Item f_42741_ = register("elytra", new ElytraItem(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));
    public static final Item f_42747_ = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item f_42748_ = register("shulker_shell");
    public static final Item f_42749_ = register("iron_nugget");
    /**
     * Minecraft builds each disc with its own sound event, comparator signal and length; disc()
     * passes none of these, so the discs here differ only by id.
     */
    public static final Item MUSIC_DISC_13 = register("music_disc_13", disc());
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", disc());
    public static final Item f_42701_ = MUSIC_DISC_CAT;
    public static final Item MUSIC_DISC_BLOCKS = register("music_disc_blocks", disc());
    public static final Item MUSIC_DISC_CHIRP = register("music_disc_chirp", disc());
    public static final Item MUSIC_DISC_FAR = register("music_disc_far", disc());
    public static final Item MUSIC_DISC_MALL = register("music_disc_mall", disc());
    public static final Item MUSIC_DISC_MELLOHI = register("music_disc_mellohi", disc());
    public static final Item MUSIC_DISC_STAL = register("music_disc_stal", disc());
    public static final Item MUSIC_DISC_STRAD = register("music_disc_strad", disc());
    public static final Item MUSIC_DISC_WARD = register("music_disc_ward", disc());
    public static final Item MUSIC_DISC_11 = register("music_disc_11", disc());
    public static final Item MUSIC_DISC_WAIT = register("music_disc_wait", disc());
    public static final Item MUSIC_DISC_OTHERSIDE = register("music_disc_otherside", disc());
    public static final Item MUSIC_DISC_5 = register("music_disc_5", disc());
    public static final Item MUSIC_DISC_PIGSTEP = register("music_disc_pigstep", disc());
    public static final Item f_42714_ = register("phantom_membrane");
    public static final Item f_42788_ = register("honey_block");
    public static final Item f_42790_ = register("lodestone");
    /**
     * Minecraft makes the netherite block item fire resistant; here it has default properties.
     */
    public static final Item f_42791_ = register("netherite_block");
    public static final Item f_42754_ = register("crying_obsidian");
    public static final Item f_42767_ = register("respawn_anchor");
    public static final Item f_150998_ = register("amethyst_block");
    public static final Item f_151041_ = register("lightning_rod");
    public static final Item f_151049_ = register("amethyst_shard");
    public static final Item f_151056_ = register("glow_ink_sac");
    public static final Item f_151059_ = register("spyglass", new Item.Properties().stacksTo(1));
    public static final Item f_220194_ = register("sculk_catalyst");
    public static final Item f_220219_ = register("goat_horn", new Item.Properties().stacksTo(1));
    public static final Item f_220224_ = register("echo_shard");

    static {
        // Minecraft gives many block items their own properties or item classes (rarity, stack
        // size, fire resistance, sign and bed items); each one made here gets default properties
        // and a plain BlockItem.
        for (ResourceLocation id : new ArrayList<>(BuiltInRegistries.BLOCK.keySet())) {
            if (id.getNamespace().equals("minecraft") && !BuiltInRegistries.ITEM.containsKey(id) && !NO_BLOCK_ITEM.contains(id.getPath())) {
                register(id.getPath(), new BlockItem(BuiltInRegistries.BLOCK.get(id), new Item.Properties()));
            }
        }
    }

    private static Item register(String id) {
        return register(id, new Item.Properties());
    }

    private static Item register(String id, Item.Properties properties) {
        Block block = NO_BLOCK_ITEM.contains(id) ? null : BuiltInRegistries.BLOCK.get(new ResourceLocation(id));
        return register(id, block != null ? new BlockItem(block, properties) : new Item(properties));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private static Item food(int nutrition, float saturation) {
        return new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationMod(saturation).build()));
    }

    private static Item disc() {
        return new RecordItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    }
}
