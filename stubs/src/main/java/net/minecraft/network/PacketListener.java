// Stand-in for net.minecraft.network.PacketListener (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network;

public interface PacketListener {
}
