// Stand-in for net.minecraft.world.entity.player.Abilities (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean f_35937_; // instabuild
    private float flyingSpeed = 0.05f;

    public boolean getFlying() {
        return f_35935_;
    }

    public void setFlying(boolean value) {
        f_35935_ = value;
    }

    public boolean getMayfly() {
        return f_35936_;
    }

    public void setMayfly(boolean value) {
        f_35936_ = value;
    }

    public boolean getInstabuild() {
        return f_35937_;
    }

    public void setInstabuild(boolean value) {
        f_35937_ = value;
    }

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public float m_35942_() {
        return getFlyingSpeed();
    }

    public void setFlyingSpeed(float value) {
        flyingSpeed = value;
    }

    public void m_35943_(float value) {
        setFlyingSpeed(value);
    }
}
