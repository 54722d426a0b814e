// Stand-in for Forge's NetworkDirection (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT;

    public LogicalSide getReceptionSide() {
        return this == PLAY_TO_SERVER ? LogicalSide.SERVER : LogicalSide.CLIENT;
    }
}
