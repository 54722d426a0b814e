// Stand-in for net.minecraft.world.level.block.entity.JukeboxBlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

// Holds one record; putting one in starts it playing (no sound is made).
public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack record = ItemStack.EMPTY;
    private boolean isPlaying;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
    }

    public ItemStack getFirstItem() { return record; }

    /**
     * Any non-empty stack is stored and marks the jukebox as playing, with no check on the item;
     * the game's jukebox takes only music discs.
     */
    public void setFirstItem(ItemStack stack) {
        this.record = stack;
        this.isPlaying = !stack.isEmpty();
        updateState();
        setChanged();
    }

    public ItemStack removeFirstItem() {
        ItemStack old = record;
        setFirstItem(ItemStack.EMPTY);
        return old;
    }

    // The record comes out on top of the jukebox as an item.
    public void popOutRecord() {
        if (getLevel() == null || getLevel().isClientSide || record.isEmpty()) return;
        ItemStack out = removeFirstItem();
        // The item is placed exactly at the centre above the block; the game adds a small random
        // offset to where the record lands.
        getLevel().addFreshEntity(new ItemEntity(getLevel(), worldPosition.getX() + 0.5, worldPosition.getY() + 1.01, worldPosition.getZ() + 0.5, out.copy()));
    }

    public boolean isRecordPlaying() { return isPlaying; }

    public void stopPlaying() {
        isPlaying = false;
        setChanged();
    }

    private void updateState() {
        if (getLevel() != null && getLevel().getBlockState(worldPosition) == getBlockState() && getBlockState().hasProperty(JukeboxBlock.HAS_RECORD)) {
            BlockState state = getBlockState().setValue(JukeboxBlock.HAS_RECORD, !record.isEmpty());
            if (state != getBlockState()) getLevel().setBlock(worldPosition, state, 2);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        record = tag.contains("RecordItem", 10) ? ItemStack.of(tag.getCompound("RecordItem")) : ItemStack.EMPTY;
        isPlaying = tag.getBoolean("IsPlaying");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        if (!record.isEmpty()) tag.put("RecordItem", record.save(new CompoundTag()));
        tag.putBoolean("IsPlaying", isPlaying);
    }
}
