// Stand-in for net.minecraft.world.level.dimension.DimensionType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;

// The build range and sky of a dimension; the rest of the vanilla data is about generation and
// rendering, which are not rebuilt.
public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(
            json.has("min_y") ? json.get("min_y").getAsInt() : 0,
            json.has("height") ? json.get("height").getAsInt() : 256,
            !json.has("has_skylight") || json.get("has_skylight").getAsBoolean(),
            json.has("has_ceiling") && json.get("has_ceiling").getAsBoolean());
    }
}
