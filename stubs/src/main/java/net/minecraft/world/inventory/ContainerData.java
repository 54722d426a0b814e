// Stand-in for net.minecraft.world.inventory.ContainerData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.inventory;

// The project implements the obfuscated names; the readable ones read through them.
public interface ContainerData {
    int m_6413_(int index);

    void m_8050_(int index, int value);

    int m_6499_();

    default int get(int index) {
        return m_6413_(index);
    }

    default void set(int index, int value) {
        m_8050_(index, value);
    }

    default int getCount() {
        return m_6499_();
    }
}
