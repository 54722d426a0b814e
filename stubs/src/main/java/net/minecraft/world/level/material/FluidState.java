// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }

    public Fluid m_76152_() { return getType(); }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean m_76178_() { return isEmpty(); }

    public boolean isSource() { return type.isSource(this); }

    /**
     * Fixed at construction here; Minecraft instead asks the fluid through
     * getType().getAmount(this).
     */
    public int getAmount() { return amount; }

    public float getOwnHeight() { return amount / 9.0F; }

    public boolean is(Fluid fluid) { return type == fluid; }

    @Override
    public String toString() { return type + "{amount=" + amount + "}"; }
}
