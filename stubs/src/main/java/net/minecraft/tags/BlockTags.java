// Stand-in for net.minecraft.tags.BlockTags (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> f_13106_ = LOGS;
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> f_13035_ = LEAVES;
    public static final TagKey<Block> WOOL = create("wool");
    public static final TagKey<Block> f_13089_ = WOOL;
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> f_13090_ = PLANKS;
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> f_13029_ = SAND;
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> f_13043_ = GOLD_ORES;
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> f_144274_ = DIRT;
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> f_144266_ = BASE_STONE_OVERWORLD;
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<Block> f_144267_ = BASE_STONE_NETHER;
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> f_144258_ = IRON_ORES;
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores");
    public static final TagKey<Block> f_144259_ = DIAMOND_ORES;
    public static final TagKey<Block> REDSTONE_ORES = create("redstone_ores");
    public static final TagKey<Block> f_144260_ = REDSTONE_ORES;
    public static final TagKey<Block> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Block> f_144261_ = LAPIS_ORES;
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> f_144262_ = COAL_ORES;
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");
    public static final TagKey<Block> f_144263_ = EMERALD_ORES;
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> f_144264_ = COPPER_ORES;

    public static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, new ResourceLocation(name));
    }
}
