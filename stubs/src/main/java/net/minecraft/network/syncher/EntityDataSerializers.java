// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

/**
 * Serializers here only copy; the game's also encode to network buffers.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>(CompoundTag::copy);
}
