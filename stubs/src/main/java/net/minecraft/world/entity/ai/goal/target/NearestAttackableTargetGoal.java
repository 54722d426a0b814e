// Stand-in for net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

// Picks the nearest living entity of the class within follow range that passes the filter.
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        double range = getFollowDistance();
        target = null;
        double best = Double.MAX_VALUE;
        // Searches each call and ignores mustSee; the game's goal searches only at random
        // intervals, can require sight, and spans just 4 blocks vertically for non-players.
        for (T candidate : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range), e -> true)) {
            if (candidate == mob || !mob.m_6779_(candidate) || selector != null && !selector.test(candidate)) continue;
            double d = mob.distanceToSqr(candidate);
            if (d <= range * range && d < best) {
                best = d;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public void m_8056_() {
        mob.setTarget(target);
    }
}
