// Stand-in for net.minecraft.world.entity.ai.goal.MeleeAttackGoal (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

// Strikes the mob's target whenever it is within reach and the cooldown has run out; walking there is not simulated.
public class MeleeAttackGoal extends Goal {
    public final PathfinderMob f_25540_; // mob
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.getTarget();
        // Needs only a live target; the game's goal also needs a path to it or reach, rechecked at
        // most every 20 ticks.
        return target != null && target.isAlive();
    }

    @Override
    public void m_8056_() {
        // Unlike the game, starts no path or aggression.
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.getTarget();
        if (target == null) return;
        f_25540_.m_21563_().m_24960_(target, 30.0f, 30.0f);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, f_25540_.distanceToSqr(target));
    }

    protected void m_6739_(LivingEntity target, double distanceSqr) {
        if (distanceSqr <= m_6639_(target) && m_25564_()) {
            m_25563_();
            f_25540_.swing(InteractionHand.MAIN_HAND);
            f_25540_.doHurtTarget(target);
        }
    }

    protected void m_25563_() {
        ticksUntilNextAttack = m_183277_(20);
    }

    protected boolean m_25564_() {
        return ticksUntilNextAttack <= 0;
    }

    protected double m_6639_(LivingEntity target) {
        return f_25540_.getBbWidth() * 2.0f * f_25540_.getBbWidth() * 2.0f + target.getBbWidth();
    }
}
