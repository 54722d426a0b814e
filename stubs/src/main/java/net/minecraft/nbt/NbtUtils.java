// Stand-in for net.minecraft.nbt.NbtUtils (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), valueName(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    public static CompoundTag m_129202_(BlockState state) { return writeBlockState(state); }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // An invalid Name gives air here; Minecraft's readBlockState throws on it instead.
        ResourceLocation id = tag.contains("Name", 8) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
        Optional<Holder.Reference<Block>> holder = id == null ? Optional.empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState state = holder.get().value().defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (Property<?> p : state.getValues().keySet()) {
            // An unparsable value is skipped silently; Minecraft logs a warning as it skips it.
            if (props.contains(p.getName(), 8)) state = withValue(state, p, props.getString(p.getName()));
        }
        return state;
    }

    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) { return readBlockState(blocks, tag); }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        return p.getValue(text).map(v -> state.setValue(p, v)).orElse(state);
    }

    /**
     * Profile Properties are neither read here nor written by m_129230_, unlike in Minecraft.
     */
    public static GameProfile m_129228_(CompoundTag tag) {
        String name = tag.contains("Name", 8) ? tag.getString("Name") : null;
        UUID id = tag.hasUUID("Id") ? tag.getUUID("Id") : null;
        return id == null && name == null ? null : new GameProfile(id, name);
    }

    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.putString("Name", profile.getName());
        if (profile.getId() != null) tag.putUUID("Id", profile.getId());
        return tag;
    }
}
