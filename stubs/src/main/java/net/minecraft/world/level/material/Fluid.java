// Stand-in for net.minecraft.world.level.material.Fluid (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final boolean source;
    private final FluidState defaultState;

    public Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
        this.defaultState = new FluidState(this, name.equals("empty") ? 0 : 8);
    }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isSource(FluidState state) { return source; }

    public boolean isSame(Fluid other) { return other == this || name.replace("flowing_", "").equals(other.name.replace("flowing_", "")); }

    @Override
    public String toString() { return "minecraft:" + name; }
}
