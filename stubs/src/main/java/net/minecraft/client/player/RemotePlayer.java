// Stand-in for net.minecraft.client.player.RemotePlayer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

// A client's copy of another player.
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
