// Stand-in for net.minecraft.client.player.KeyboardInput (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

// Reads the movement key mappings into impulses, as the keyboard would.
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        forwardImpulse = up == down ? 0.0f : up ? 1.0f : -1.0f;
        leftImpulse = left == right ? 0.0f : left ? 1.0f : -1.0f;
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
        if (isSneaking) {
            leftImpulse *= sneakingSpeedMultiplier;
            forwardImpulse *= sneakingSpeedMultiplier;
        }
    }
}
