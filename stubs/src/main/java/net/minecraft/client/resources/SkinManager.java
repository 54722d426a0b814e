// Stand-in for net.minecraft.client.resources.SkinManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

// No skins are downloaded, so every profile gets the default skin for its UUID.
public class SkinManager {
    public ResourceLocation m_240306_(GameProfile profile) {
        return profile.getId() == null ? DefaultPlayerSkin.m_118626_() : DefaultPlayerSkin.getDefaultSkin(profile.getId());
    }
}
