// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<Registry<?>> registries();

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    interface Frozen extends RegistryAccess {
    }

    // One per server: the data-pack registries the launcher adds, backed by the built-in ones.
    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        /**
         * Starts empty and is filled through add, whereas the game's class receives its registries
         * in its constructor.
         */
        public ImmutableRegistryAccess() {
        }

        public <E> Registry<E> add(Registry<E> registry) {
            registries.put(registry.key(), registry);
            return registry;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> found = registries.get(key);
            // The fallback to built-in registries exists only in this stub; the game's class
            // answers only from its own map.
            if (found == null) {
                found = BuiltInRegistries.byKey(key);
            }
            return Optional.ofNullable((Registry<E>) found);
        }

        @Override
        public Stream<Registry<?>> registries() {
            return Stream.concat(registries.values().stream(), BuiltInRegistries.all().stream()).distinct();
        }
    }
}
