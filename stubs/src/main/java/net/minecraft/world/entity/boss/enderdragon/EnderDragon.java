// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }
}
