// Stand-in for net.minecraft.world.entity.animal.Wolf (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Wolf extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private LivingEntity owner;
    private boolean orderedToSit;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /**
     * Here taming only records the owner; in Minecraft it also marks the wolf as tamed.
     */
    public void m_21828_(Player player) {
        ownerUUID = player.getUUID();
        owner = player;
    }

    public void m_21839_(boolean sit) {
        orderedToSit = sit;
    }

    @Override
    public UUID m_21805_() {
        return ownerUUID;
    }

    @Override
    public LivingEntity m_269323_() {
        if (owner != null && owner.getUUID().equals(ownerUUID) && !owner.isRemoved()) return owner;
        return ownerUUID == null || level() == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        orderedToSit = tag.getBoolean("Sitting");
    }
}
