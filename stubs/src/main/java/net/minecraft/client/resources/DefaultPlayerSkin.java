// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() { return STEVE; }

    public static ResourceLocation getDefaultSkin(UUID id) {
        // Only Steve or Alex, unlike the game's wider set of default skins.
        return (id.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
