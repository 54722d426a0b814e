// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

// The client's own copy of its player; it shares the server player's UUID, so the client level shows it in the
// server player's place. Each tick it reads the movement keys into input.
public class LocalPlayer extends AbstractClientPlayer {
    public final Minecraft minecraft;
    public Input input;
    public final List<Component> actionBarMessages = new ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    // Chat lines land in receivedMessages (from Player), action-bar lines here.
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) actionBarMessages.add(message);
        else super.displayClientMessage(message, false);
    }

    @Override
    public void m_8119_() {
        input.tick(isCrouching(), 0.3f);
        super.m_8119_();
    }
}
