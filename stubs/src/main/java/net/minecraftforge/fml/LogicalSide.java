// Stand-in for Forge's LogicalSide (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}
