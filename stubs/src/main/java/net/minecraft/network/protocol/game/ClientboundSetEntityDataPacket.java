// Stand-in for net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

// An entity's synced data, taken when the packet is made: its SynchedEntityData values, and the values the host keeps
// there that this stand-in keeps in fields (the shared flags, fire, freezing, name, gravity, pose, a living entity's
// health, an item entity's stack).
public class ClientboundSetEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Map<Integer, Object> values;
    private final boolean shiftKeyDown, sprinting, swimming, invisible, glowing, noGravity;
    private final int fireTicks, ticksFrozen;
    private final Component customName;
    private final Pose pose;
    private final float health;
    private final ItemStack item;

    public ClientboundSetEntityDataPacket(Entity entity) {
        this.id = entity.getId();
        this.values = entity.getEntityData().packAll();
        this.shiftKeyDown = entity.isShiftKeyDown();
        this.sprinting = entity.isSprinting();
        this.swimming = entity.isSwimming();
        this.invisible = entity.isInvisible();
        this.glowing = entity.hasGlowingTag();
        this.noGravity = entity.isNoGravity();
        this.fireTicks = entity.m_20094_();
        this.ticksFrozen = entity.m_146888_();
        this.customName = entity.getCustomName();
        this.pose = entity.getPose();
        this.health = entity instanceof LivingEntity living ? living.getHealth() : 0f;
        this.item = entity instanceof ItemEntity itemEntity ? itemEntity.getItem().copy() : null;
    }

    public int getId() { return id; }

    // Puts the values on a client's copy of the entity.
    public void applyTo(Entity copy) {
        copy.getEntityData().assignValues(values);
        copy.setShiftKeyDown(shiftKeyDown);
        copy.setSprinting(sprinting);
        copy.setSwimming(swimming);
        copy.setInvisible(invisible);
        copy.setGlowingTag(glowing);
        copy.setNoGravity(noGravity);
        copy.m_7311_(fireTicks);
        copy.m_146917_(ticksFrozen);
        copy.setCustomName(customName);
        copy.setPose(pose);
        if (copy instanceof LivingEntity living) living.setHealth(health);
        if (copy instanceof ItemEntity itemEntity && item != null) itemEntity.setItem(item.copy());
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
