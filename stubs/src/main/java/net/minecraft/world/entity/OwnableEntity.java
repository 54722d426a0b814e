// Stand-in for net.minecraft.world.entity.OwnableEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();

    LivingEntity m_269323_();
}
