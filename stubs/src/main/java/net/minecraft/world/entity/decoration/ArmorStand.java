// Stand-in for net.minecraft.world.entity.decoration.ArmorStand (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public void kill() {
        remove(RemovalReason.KILLED);
    }
}
