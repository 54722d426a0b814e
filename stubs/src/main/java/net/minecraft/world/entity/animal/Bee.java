// Stand-in for net.minecraft.world.entity.animal.Bee (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

// A bee next to a flower pollinates it (no flying to one: path finding is not stood in) and then carries nectar.
public class Bee extends Animal {
    private boolean nectar;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new BeePollinateGoal());
    }

    public boolean hasNectar() {
        return nectar;
    }

    // Public so the project's mixin can name it.
    public class BeePollinateGoal extends Goal {
        final Bee f_28062_ = Bee.this; // bee
        int f_28064_; // successfulPollinatingTicks

        @Override
        public boolean m_8036_() {
            return !nectar && nearFlower();
        }

        @Override
        public boolean canContinueToUse() {
            return !hasPollinatedLongEnough() && nearFlower();
        }

        @Override
        public void m_8056_() {
            f_28064_ = 0;
        }

        @Override
        public void m_8037_() {
            f_28064_++;
        }

        @Override
        public void m_8041_() {
            if (hasPollinatedLongEnough()) nectar = true;
        }

        public boolean hasPollinatedLongEnough() {
            return f_28064_ > 400;
        }

        private boolean nearFlower() {
            for (BlockPos pos : BlockPos.betweenClosed(blockPosition().offset(-1, -1, -1), blockPosition().offset(1, 1, 1))) {
                if (level().getBlockState(pos).is(BlockTags.FLOWERS)) return true;
            }
            return false;
        }
    }
}
