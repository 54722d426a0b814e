// Stand-in for net.minecraft.world.entity.ai.goal.target.TargetGoal (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

// Keeps the mob's target while it stays alive, attackable and within follow range.
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    public final Mob f_26135_; // the same mob

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.f_26135_ = mob;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || !mob.m_6779_(target)) return false;
        double range = getFollowDistance();
        return mob.distanceToSqr(target) <= range * range;
    }

    protected double getFollowDistance() {
        AttributeInstance range = mob.getAttribute(Attributes.f_22277_);
        return range == null ? 16.0 : range.getValue();
    }

    @Override
    public void m_8041_() {
        mob.setTarget(null);
    }
}
