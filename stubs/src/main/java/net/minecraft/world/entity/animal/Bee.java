// Stand-in for net.minecraft.world.entity.animal.Bee (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    // Public so the project's mixin can name it. Flowers are not searched for, so it never starts.
    public class BeePollinateGoal extends Goal {
        final Bee f_28062_ = Bee.this; // bee
        int f_28064_; // successfulPollinatingTicks

        @Override
        public boolean m_8036_() {
            return false;
        }

        public boolean hasPollinatedLongEnough() {
            return f_28064_ > 400;
        }
    }
}
