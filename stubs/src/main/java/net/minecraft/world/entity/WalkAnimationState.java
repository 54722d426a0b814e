// Stand-in for net.minecraft.world.entity.WalkAnimationState (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void setSpeed(float value) {
        speed = value;
    }

    public void update(float target, float factor) {
        speed += (Math.min(target, 1.0f) - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
