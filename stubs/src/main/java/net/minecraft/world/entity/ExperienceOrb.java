// Stand-in for net.minecraft.world.entity.ExperienceOrb (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

// Falls and slides to rest as an item does; a player touching it takes it.
public class ExperienceOrb extends Entity {
    public int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        fallAndSlide();
        if (!level().f_46443_) touchPlayers(this::playerTouch);
    }

    // Forge's pickup event may refuse; otherwise the player gets the points and the orb is gone.
    public void playerTouch(Player player) {
        if (level().f_46443_ || MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this))) return;
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putInt("Value", value);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        value = tag.getInt("Value");
    }
}
