// Stand-in for net.minecraft.client.model.geom.ModelLayers (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /**
     * Only three player layers exist here, of Minecraft's many.
     */
    public static final ModelLayerLocation f_171162_ = register("player", "main");
    public static final ModelLayerLocation f_171164_ = register("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = register("player", "outer_armor");

    private static ModelLayerLocation register(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
