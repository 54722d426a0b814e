// Stand-in for net.minecraft.world.entity.ai.goal.Goal (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return canContinueToUse();
    }

    public boolean canContinueToUse() {
        return m_8036_();
    }

    public void m_8056_() {
    }

    public void m_8041_() {
    }

    public void m_8037_() {
    }

    public void m_7021_(EnumSet<Flag> value) {
        flags.clear();
        flags.addAll(value);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    protected int m_183277_(int ticks) {
        // Returns ticks unchanged; the game halves it, rounded up, unless updated every tick.
        return ticks;
    }
}
