// Stand-in for net.minecraft.world.level.material.Fluids (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", false);
    public static final Fluid f_76191_ = EMPTY;
    public static final Fluid f_76192_ = new Fluid("flowing_water", false);
    public static final Fluid f_76193_ = new Fluid("water", true);
    public static final Fluid f_76194_ = new Fluid("flowing_lava", false);
    public static final Fluid f_76195_ = new Fluid("lava", true);
}
