// Stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;

// Falls and slides to rest on the blocks. Once the pickup delay is over, a player touching it takes it (Forge's pickup event may refuse);
// after 6000 ticks it despawns.
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack getItem() {
        return item;
    }

    public ItemStack m_32055_() {
        return getItem();
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public void m_32045_(ItemStack stack) {
        setItem(stack);
    }

    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setThrower(UUID id) {
        thrower = id;
    }

    public Entity getOwner() {
        return thrower != null && level() != null ? level().getEntity(thrower) : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.isEmpty()) {
            discard();
            return;
        }
        fallAndSlide();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!level().f_46443_ && ++age >= 6000) {
            discard();
            return;
        }
        if (!level().f_46443_ && pickupDelay == 0) touchPlayers(this::playerTouch);
    }

    /**
     * Unlike Minecraft, this skips the check that the item's target is this player, and plays no
     * pickup animation and awards no pickup statistic.
     */
    public void playerTouch(Player player) {
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getResult() == Event.Result.ALLOW || player.getInventory().add(item)) {
            if (item.isEmpty()) discard();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!item.isEmpty()) tag.put("Item", item.save(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getInt("PickupDelay");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.contains("Item", 10)) item = ItemStack.of(tag.getCompound("Item"));
        if (item.isEmpty()) discard();
    }
}
