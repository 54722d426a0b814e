// Stand-in for net.minecraft.world.entity.ai.control.LookControl (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Turns the head straight to the target, without the step limits.
public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity target, float maxYRotStep, float maxXRotStep) {
        double dx = target.getX() - mob.getX();
        double dy = target.getEyeY() - mob.getEyeY();
        double dz = target.getZ() - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            mob.setYHeadRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
            mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
    }
}
