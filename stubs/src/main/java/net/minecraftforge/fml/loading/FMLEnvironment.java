// Stand-in for Forge's FMLEnvironment (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    // The launcher runs a client with its integrated server; it may set DEDICATED_SERVER instead.
    public static Dist dist = Dist.CLIENT;
}
