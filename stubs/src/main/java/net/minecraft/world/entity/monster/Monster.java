// Stand-in for net.minecraft.world.entity.monster.Monster (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

// Concrete here, so the plain hostile types (zombie, skeleton, ...) can be made from it.
public class Monster extends PathfinderMob {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected int getExperienceReward() {
        return 5;
    }

    public static AttributeSupplier.Builder m_33035_() {
        return Mob.createMobAttributes().add(Attributes.f_22281_);
    }
}
