// Stand-in for net.minecraft.world.level.block.entity.BlockEntity (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos worldPosition;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.f_58858_ = worldPosition;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public Level getLevel() { return f_58857_; }

    public void setLevel(Level level) { this.f_58857_ = level; }

    public boolean hasLevel() { return f_58857_ != null; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockPos m_58899_() { return getBlockPos(); }

    public BlockState getBlockState() { return blockState; }

    public BlockState m_58900_() { return getBlockState(); }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }

    public void clearRemoved() { this.remove = false; }

    // Forge: called once the block entity is in its level.
    public void onLoad() {
    }

    public void m_6596_() { setChanged(); }

    // Saving is done by whoever owns the level data, so a change needs no extra bookkeeping here.
    public void setChanged() {
    }

    // Callers use load(); it runs m_142466_, so an override of either name takes effect.
    public void load(CompoundTag tag) { m_142466_(tag); }

    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); }

    protected void saveAdditional(CompoundTag tag) {
    }

    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag saveWithId() {
        CompoundTag tag = saveWithoutMetadata();
        ResourceLocation id = BlockEntityType.getKey(type);
        // An unregistered type leaves out the id in this stub, where Minecraft throws.
        if (id != null) tag.putString("id", id.toString());
        return tag;
    }

    public CompoundTag saveWithFullMetadata() {
        CompoundTag tag = saveWithId();
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    // Forge's names for the full save and the load.
    public CompoundTag serializeNBT() { return saveWithFullMetadata(); }

    public void deserializeNBT(CompoundTag tag) { load(tag); }

    /**
     * Returns the full save in this stub; Minecraft's default update tag is empty.
     */
    public CompoundTag getUpdateTag() { return saveWithoutMetadata(); }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
}
