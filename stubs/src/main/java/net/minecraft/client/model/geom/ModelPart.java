// Stand-in for net.minecraft.client.model.geom.ModelPart (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.model.geom;

// No geometry is baked; a part only knows the layer it was baked from.
public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }
}
