// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// Falling is not simulated: the block hangs where it was spawned and is gone after 600 ticks.
public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    private int time;
    public boolean f_31943_; // dropItem

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike Minecraft, which replaces the block at pos with its fluid before adding the entity,
     * this leaves the block in place.
     */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++time > 600) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", f_31943_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        time = tag.getInt("Time");
        f_31943_ = tag.getBoolean("DropItem");
    }
}
