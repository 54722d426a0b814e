// Stand-in for net.minecraft.world.entity.animal.Animal (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

// Concrete here, so the plain animal types (pig, cow, sheep, ...) can be made from it.
public class Animal extends PathfinderMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    protected int getExperienceReward() {
        return 1 + getRandom().nextInt(3);
    }
}
