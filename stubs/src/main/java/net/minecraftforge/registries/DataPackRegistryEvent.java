// Stand-in for Forge's DataPackRegistryEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class DataPackRegistryEvent extends Event {
    // Fired on the mod bus; the launcher loads data/<ns>/<registry path>/*.json into each recorded registry.
    public static class NewRegistry extends DataPackRegistryEvent {
        public record DataPackRegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {
        }

        private final List<DataPackRegistryData<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            dataPackRegistry(key, codec, null);
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {
            registries.add(new DataPackRegistryData<>(key, codec, networkCodec));
        }

        public List<DataPackRegistryData<?>> getRegistries() {
            return Collections.unmodifiableList(registries);
        }
    }
}
