// Stand-in for net.minecraft.client.player.AbstractClientPlayer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Minecraft places the player at the level's shared spawn instead.
        super(level, BlockPos.ZERO, 0.0f, profile);
        this.clientLevel = level;
    }
}
