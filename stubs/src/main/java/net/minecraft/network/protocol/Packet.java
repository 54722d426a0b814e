// Stand-in for net.minecraft.network.protocol.Packet (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T listener) {
    }
}
