// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag);

    public void setDirty() { setDirty(true); }

    public void m_77762_() { setDirty(); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
