// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// The vanilla blocks the project names, each registered in BuiltInRegistries.BLOCK under its id
// (the obfuscated names are the vanilla field names).
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block f_50016_ = AIR;
    public static final Block f_50069_ = register("stone", solid(1.5F, 6.0F));
    public static final Block f_50122_ = register("granite", solid(1.5F, 6.0F));
    public static final Block f_50228_ = register("diorite", solid(1.5F, 6.0F));
    public static final Block f_50334_ = register("andesite", solid(1.5F, 6.0F));
    /**
     * Grass here is a plain block that never ticks, so it neither spreads nor turns to dirt as
     * Minecraft's grass block does.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(p(0.6F, 0.6F).sound(SoundType.GRASS)));
    public static final Block f_50440_ = GRASS_BLOCK;
    public static final Block DIRT = register("dirt", solid(0.5F, 0.5F));
    public static final Block f_50493_ = DIRT;
    public static final Block f_50599_ = register("podzol", solid(0.5F, 0.5F));
    public static final Block f_50652_ = register("cobblestone", solid(2.0F, 6.0F));
    public static final Block BEDROCK = register("bedrock", new Block(p(-1.0F, 3600000.0F).noLootTable()));
    public static final Block f_50752_ = BEDROCK;
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, liquid()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, liquid().lightLevel(s -> 15)));
    /**
     * Sand and gravel here are plain solid blocks and do not fall when unsupported, unlike
     * Minecraft's.
     */
    public static final Block f_49992_ = register("sand", solid(0.5F, 0.5F));
    public static final Block POPPY = register("poppy", new Block(p(0.0F, 0.0F).noCollission().sound(SoundType.GRASS)));
    public static final Block f_49994_ = register("gravel", solid(0.6F, 0.6F));
    public static final Block f_49995_ = register("gold_ore", solid(3.0F, 3.0F));
    public static final Block f_152467_ = register("deepslate_gold_ore", solid(4.5F, 3.0F));
    public static final Block f_49996_ = register("iron_ore", solid(3.0F, 3.0F));
    public static final Block f_152468_ = register("deepslate_iron_ore", solid(4.5F, 3.0F));
    public static final Block f_49997_ = register("coal_ore", solid(3.0F, 3.0F));
    public static final Block f_152469_ = register("deepslate_coal_ore", solid(4.5F, 3.0F));
    public static final Block f_49998_ = register("nether_gold_ore", solid(3.0F, 3.0F));
    /**
     * Logs here carry no axis property, unlike Minecraft's logs, which lie along the axis they
     * were placed on.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(p(2.0F, 2.0F).ignitedByLava()));
    public static final Block BIRCH_LOG = register("birch_log", new Block(p(2.0F, 2.0F).ignitedByLava()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(p(2.0F, 3.0F).ignitedByLava()));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(p(2.0F, 3.0F).ignitedByLava()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(p(0.8F, 0.8F).ignitedByLava()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(p(0.8F, 0.8F).ignitedByLava()));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(p(0.2F, 0.2F).noOcclusion().randomTicks().ignitedByLava().sound(SoundType.GRASS)));
    public static final Block f_50058_ = register("glass", glass());
    public static final Block f_50059_ = register("lapis_ore", solid(3.0F, 3.0F));
    public static final Block f_152472_ = register("deepslate_lapis_ore", solid(4.5F, 3.0F));
    public static final Block f_50062_ = register("sandstone", solid(0.8F, 0.8F));
    /**
     * Each bed is a plain block here, with no block entity, parts or sleeping, unlike Minecraft's
     * beds.
     */
    public static final Block f_50066_ = register("white_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50067_ = register("orange_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50068_ = register("magenta_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50017_ = register("light_blue_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50018_ = register("yellow_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50019_ = register("lime_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50020_ = register("pink_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50021_ = register("gray_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50022_ = register("light_gray_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50023_ = register("cyan_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50024_ = register("purple_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50025_ = register("blue_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50026_ = register("brown_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50027_ = register("green_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50028_ = register("red_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50029_ = register("black_bed", new Block(p(0.2F, 0.2F).noOcclusion().ignitedByLava()));
    public static final Block f_50033_ = register("cobweb", cobweb());
    public static final Block COBWEB = f_50033_;
    public static final Block f_50074_ = register("gold_block", solid(3.0F, 6.0F));
    public static final Block f_50075_ = register("iron_block", solid(5.0F, 6.0F));
    public static final Block f_50079_ = register("mossy_cobblestone", solid(2.0F, 6.0F));
    public static final Block f_50081_ = register("torch", new Block(p(0.0F, 0.0F).noCollission().lightLevel(s -> 14)));
    public static final Block f_50082_ = register("wall_torch", new Block(p(0.0F, 0.0F).noCollission().lightLevel(s -> 14)));
    /**
     * Fire here is a plain block that neither spreads, burns out nor hurts entities inside it,
     * unlike Minecraft's fire.
     */
    public static final Block FIRE = register("fire", fire(15));
    public static final Block f_50083_ = FIRE;
    public static final Block SOUL_FIRE = register("soul_fire", fire(10));
    public static final Block f_50084_ = SOUL_FIRE;
    public static final Block f_50089_ = register("diamond_ore", solid(3.0F, 3.0F));
    public static final Block f_152474_ = register("deepslate_diamond_ore", solid(4.5F, 3.0F));
    public static final Block f_50090_ = register("diamond_block", solid(5.0F, 6.0F));
    public static final Block f_50092_ = register("wheat", new CropBlock(plant()));
    /**
     * Farmland here is a full solid block without moisture. Minecraft's is slightly lower than a
     * full block and dries or wets on random ticks.
     */
    public static final Block f_50093_ = register("farmland", solid(0.6F, 0.6F));
    public static final Block CHEST = register("chest", new ChestBlock(p(2.5F, 2.5F).ignitedByLava()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(p(2.5F, 2.5F).ignitedByLava()));
    public static final Block FURNACE = register("furnace", furnace());
    /**
     * Snow here has no layers property, unlike Minecraft's snow, which stacks up to eight layers.
     */
    public static final Block f_50125_ = register("snow", new Block(p(0.1F, 0.1F).replaceable()));
    /**
     * Ice here neither melts nor is slippery, unlike Minecraft's. Packed and blue ice below are
     * not slippery either.
     */
    public static final Block f_50126_ = register("ice", new Block(p(0.5F, 0.5F).noOcclusion()));
    public static final Block f_50127_ = register("snow_block", solid(0.2F, 0.2F));
    public static final Block f_50129_ = register("clay", solid(0.6F, 0.6F));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(p(2.0F, 6.0F).ignitedByLava()));
    public static final Block f_50133_ = register("pumpkin", solid(1.0F, 1.0F));
    public static final Block f_50134_ = register("netherrack", solid(0.4F, 0.4F));
    /**
     * Soul sand here is a full block that does not slow entities, unlike Minecraft's.
     */
    public static final Block f_50135_ = register("soul_sand", solid(0.5F, 0.5F));
    public static final Block f_50139_ = register("soul_torch", new Block(p(0.0F, 0.0F).noCollission().lightLevel(s -> 10)));
    public static final Block f_50140_ = register("soul_wall_torch", new Block(p(0.0F, 0.0F).noCollission().lightLevel(s -> 10)));
    /**
     * This is a plain block, so entering it moves no entity to another dimension, unlike
     * Minecraft's portal.
     */
    public static final Block f_50142_ = register("nether_portal", new Block(p(-1.0F, 0.0F).noCollission().noLootTable().lightLevel(s -> 11)));
    /**
     * Cake here is a solid full block that cannot be eaten, unlike Minecraft's cake with its
     * bites.
     */
    public static final Block f_50145_ = register("cake", solid(0.5F, 0.5F));
    public static final Block f_50147_ = register("white_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50148_ = register("orange_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50202_ = register("magenta_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50203_ = register("light_blue_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50204_ = register("yellow_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50205_ = register("lime_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50206_ = register("pink_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50207_ = register("gray_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50208_ = register("light_gray_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50209_ = register("cyan_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50210_ = register("purple_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50211_ = register("blue_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50212_ = register("brown_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50213_ = register("green_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50214_ = register("red_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50215_ = register("black_stained_glass", new StainedGlassBlock(glassProps()));
    public static final Block f_50173_ = register("redstone_ore", solid(3.0F, 3.0F));
    public static final Block f_152473_ = register("deepslate_redstone_ore", solid(4.5F, 3.0F));
    /**
     * Panes here are full glass blocks, unlike Minecraft's thin panes that connect to neighbours.
     * The same holds for the stained panes below.
     */
    public static final Block f_50185_ = register("glass_pane", glass());
    public static final Block f_50195_ = register("mycelium", solid(0.6F, 0.6F));
    public static final Block f_50222_ = register("stone_bricks", solid(1.5F, 6.0F));
    public static final Block f_50223_ = register("mossy_stone_bricks", solid(1.5F, 6.0F));
    public static final Block f_50224_ = register("cracked_stone_bricks", solid(1.5F, 6.0F));
    public static final Block f_50225_ = register("chiseled_stone_bricks", solid(1.5F, 6.0F));
    public static final Block f_50249_ = register("carrots", new CropBlock(plant()));
    public static final Block f_50250_ = register("potatoes", new CropBlock(plant()));
    public static final Block BREWING_STAND = register("brewing_stand", brewingStand());
    public static final Block f_50257_ = register("end_portal", new Block(p(-1.0F, 3600000.0F).noCollission().noLootTable().lightLevel(s -> 15)));
    public static final Block f_50258_ = register("end_portal_frame", new Block(p(-1.0F, 3600000.0F).noLootTable()));
    public static final Block f_50264_ = register("emerald_ore", solid(3.0F, 3.0F));
    public static final Block f_152479_ = register("deepslate_emerald_ore", solid(4.5F, 3.0F));
    public static final Block f_50268_ = register("emerald_block", solid(5.0F, 6.0F));
    public static final Block f_50287_ = register("white_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50288_ = register("orange_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50289_ = register("magenta_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50290_ = register("light_blue_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50291_ = register("yellow_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50292_ = register("lime_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50293_ = register("pink_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50294_ = register("gray_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50295_ = register("light_gray_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50296_ = register("cyan_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50297_ = register("purple_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50298_ = register("blue_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50299_ = register("brown_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50300_ = register("green_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50301_ = register("red_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50302_ = register("black_terracotta", solid(1.25F, 4.2F));
    public static final Block f_50303_ = register("white_stained_glass_pane", glass());
    public static final Block f_50304_ = register("orange_stained_glass_pane", glass());
    public static final Block f_50305_ = register("magenta_stained_glass_pane", glass());
    public static final Block f_50306_ = register("light_blue_stained_glass_pane", glass());
    public static final Block f_50307_ = register("yellow_stained_glass_pane", glass());
    public static final Block f_50361_ = register("lime_stained_glass_pane", glass());
    public static final Block f_50362_ = register("pink_stained_glass_pane", glass());
    public static final Block f_50363_ = register("gray_stained_glass_pane", glass());
    public static final Block f_50364_ = register("light_gray_stained_glass_pane", glass());
    public static final Block f_50365_ = register("cyan_stained_glass_pane", glass());
    public static final Block f_50366_ = register("purple_stained_glass_pane", glass());
    public static final Block f_50367_ = register("blue_stained_glass_pane", glass());
    public static final Block f_50368_ = register("brown_stained_glass_pane", glass());
    public static final Block f_50369_ = register("green_stained_glass_pane", glass());
    public static final Block f_50370_ = register("red_stained_glass_pane", glass());
    public static final Block f_50371_ = register("black_stained_glass_pane", glass());
    /**
     * The anvil here is a plain solid block that neither falls nor opens a menu, unlike
     * Minecraft's.
     */
    public static final Block f_50322_ = register("anvil", solid(5.0F, 1200.0F));
    public static final Block f_50331_ = register("nether_quartz_ore", solid(3.0F, 3.0F));
    public static final Block f_50352_ = register("terracotta", solid(1.25F, 4.2F));
    public static final Block f_50354_ = register("packed_ice", solid(0.5F, 0.5F));
    public static final Block f_50375_ = register("barrier", new Block(p(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    /**
     * Banners here are plain blocks without a block entity or patterns, unlike Minecraft's.
     */
    public static final Block f_50414_ = register("white_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50415_ = register("orange_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50416_ = register("magenta_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50417_ = register("light_blue_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50418_ = register("yellow_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50419_ = register("lime_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50420_ = register("pink_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50421_ = register("gray_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50422_ = register("light_gray_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50423_ = register("cyan_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50424_ = register("purple_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50425_ = register("blue_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50426_ = register("brown_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50427_ = register("green_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50428_ = register("red_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50429_ = register("black_banner", new Block(p(1.0F, 1.0F).noCollission().ignitedByLava()));
    public static final Block f_50444_ = register("beetroots", new CropBlock(plant()));
    public static final Block f_50446_ = register("end_gateway", new Block(p(-1.0F, 3600000.0F).noCollission().noLootTable().lightLevel(s -> 15)));
    public static final Block f_50449_ = register("frosted_ice", new Block(p(0.5F, 0.5F).noOcclusion().randomTicks()));
    /**
     * Magma here does not hurt entities standing on it, unlike Minecraft's.
     */
    public static final Block f_50450_ = register("magma_block", new Block(p(0.5F, 0.5F).lightLevel(s -> 3)));
    public static final Block f_50451_ = register("nether_wart_block", solid(1.0F, 1.0F));
    public static final Block f_50456_ = register("shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50457_ = register("white_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50458_ = register("orange_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50459_ = register("magenta_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50460_ = register("light_blue_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50461_ = register("yellow_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50462_ = register("lime_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50463_ = register("pink_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50464_ = register("gray_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50465_ = register("light_gray_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50466_ = register("cyan_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50520_ = register("purple_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50521_ = register("blue_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50522_ = register("brown_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50523_ = register("green_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50524_ = register("red_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50525_ = register("black_shulker_box", new ShulkerBoxBlock(p(2.0F, 2.0F)));
    public static final Block f_50470_ = register("smooth_stone", solid(2.0F, 6.0F));
    public static final Block f_50526_ = register("white_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50527_ = register("orange_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50528_ = register("magenta_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50529_ = register("light_blue_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50530_ = register("yellow_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50531_ = register("lime_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50532_ = register("pink_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50533_ = register("gray_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50534_ = register("light_gray_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50535_ = register("cyan_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50536_ = register("purple_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50537_ = register("blue_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50538_ = register("brown_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50539_ = register("green_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50540_ = register("red_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50541_ = register("black_glazed_terracotta", solid(1.4F, 1.4F));
    public static final Block f_50568_ = register("blue_ice", solid(2.8F, 2.8F));
    public static final Block f_50681_ = register("lantern", new Block(p(3.5F, 3.5F).noOcclusion().lightLevel(s -> 15)));
    public static final Block f_50682_ = register("soul_lantern", new Block(p(3.5F, 3.5F).noOcclusion().lightLevel(s -> 10)));
    /**
     * Campfires here are plain blocks that always give light. They do not cook, burn entities or
     * go out, unlike Minecraft's.
     */
    public static final Block f_50683_ = register("campfire", new Block(p(2.0F, 2.0F).noOcclusion().ignitedByLava().lightLevel(s -> 15)));
    public static final Block f_50684_ = register("soul_campfire", new Block(p(2.0F, 2.0F).noOcclusion().ignitedByLava().lightLevel(s -> 10)));
    /**
     * Candles here always give light 3, where Minecraft's give 3 per candle only while lit and
     * none when unlit.
     */
    public static final Block f_152482_ = register("candle", candle());
    public static final Block f_152483_ = register("white_candle", candle());
    public static final Block f_152484_ = register("orange_candle", candle());
    public static final Block f_152511_ = register("magenta_candle", candle());
    public static final Block f_152512_ = register("light_blue_candle", candle());
    public static final Block f_152513_ = register("yellow_candle", candle());
    public static final Block f_152514_ = register("lime_candle", candle());
    public static final Block f_152515_ = register("pink_candle", candle());
    public static final Block f_152516_ = register("gray_candle", candle());
    public static final Block f_152517_ = register("light_gray_candle", candle());
    public static final Block f_152518_ = register("cyan_candle", candle());
    public static final Block f_152519_ = register("purple_candle", candle());
    public static final Block f_152520_ = register("blue_candle", candle());
    public static final Block f_152521_ = register("brown_candle", candle());
    public static final Block f_152522_ = register("green_candle", candle());
    public static final Block f_152523_ = register("red_candle", candle());
    public static final Block f_152524_ = register("black_candle", candle());
    public static final Block f_152496_ = register("tuff", solid(1.5F, 6.0F));
    public static final Block f_152498_ = register("tinted_glass", glass());
    /**
     * Powder snow here only lacks collision, so entities neither sink slowly nor freeze in it,
     * unlike Minecraft's.
     */
    public static final Block f_152499_ = register("powder_snow", new Block(p(0.25F, 0.25F).noCollission()));
    public static final Block f_152505_ = register("copper_ore", solid(3.0F, 3.0F));
    public static final Block f_152506_ = register("deepslate_copper_ore", solid(4.5F, 3.0F));
    public static final Block f_152550_ = register("deepslate", solid(3.0F, 6.0F));
    public static final Block f_152551_ = register("cobbled_deepslate", solid(3.5F, 6.0F));
    public static final Block f_152597_ = register("smooth_basalt", solid(1.25F, 4.2F));
    public static final Block f_220864_ = register("mud", solid(0.5F, 0.5F));

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }

    private static Properties p(float hardness, float resistance) { return Properties.of().strength(hardness, resistance); }

    private static Block solid(float hardness, float resistance) { return new Block(p(hardness, resistance)); }

    private static Properties glassProps() { return p(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS); }

    private static Block glass() { return new Block(glassProps()); }

    private static Properties liquid() { return p(100.0F, 100.0F).noCollission().replaceable().noLootTable(); }

    private static Properties plant() { return p(0.0F, 0.0F).noCollission().randomTicks().sound(SoundType.GRASS); }

    private static Block fire(int light) {
        return new Block(p(0.0F, 0.0F).noCollission().replaceable().noLootTable().lightLevel(s -> light));
    }

    private static Block candle() { return new Block(p(0.1F, 0.1F).noOcclusion().lightLevel(s -> 3)); }

    // An entity inside a cobweb is stuck: its next move is slowed to a quarter sideways and a twentieth up or down.
    private static Block cobweb() {
        return new Block(p(4.0F, 4.0F).noCollission()) {
            @Override
            public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
                entity.m_7601_(state, new Vec3(0.25, 0.05, 0.25));
            }
        };
    }

    private static Block furnace() {
        // Unlike Minecraft's furnace, using this one opens no menu and placing it does not turn it
        // to face the player. Removing it drops neither its items nor its stored experience.
        return new BaseEntityBlock(p(3.5F, 3.5F).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0)) {
            {
                registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false));
            }

            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
            }

            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }

            @Override
            public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
                // The ticker is given for any block entity type, where Minecraft returns one only
                // for the furnace type.
                return level.isClientSide ? null : (l, pos, st, be) -> ((AbstractFurnaceBlockEntity) be).serverTick();
            }

            @Override
            public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
        };
    }

    // Used, it opens its menu; it brews on the server's ticks; broken, it drops its slots.
    private static Block brewingStand() {
        // Unlike Minecraft's brewing stand, this one has no bottle properties and using it records
        // no statistic.
        return new BaseEntityBlock(p(0.5F, 0.5F).noOcclusion().lightLevel(s -> 1)) {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BrewingStandBlockEntity(pos, state); }

            @Override
            public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
                return level.isClientSide ? null : createTickerHelper(type, BlockEntityType.BREWING_STAND, BrewingStandBlockEntity::serverTick);
            }

            @Override
            public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
                if (!level.isClientSide && level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand) {
                    player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new BrewingStandMenu(id, inventory, stand, stand.dataAccess),
                        Component.translatable("container.brewing")));
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }

            @Override
            public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
                if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand) Containers.dropContents(level, pos, stand);
                super.onRemove(state, level, pos, newState, movedByPiston);
            }

            @Override
            public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
        };
    }
}
