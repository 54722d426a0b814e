// Stand-in for Forge's RegistryObject (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private T value;

    RegistryObject(ResourceKey<T> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return (RegistryObject<U>) new RegistryObject<T>(ResourceKey.create(registry.getRegistryKey(), name));
    }

    void bind(T value) {
        this.value = value;
    }

    // Bound when its DeferredRegister fires; otherwise looked up in the registry the key names.
    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) {
            // A miss here is retried against the built-in registry on every get or isPresent call,
            // and a found value stays cached; Forge instead updates the reference when its
            // registries change.
            Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(ResourceKey.createRegistryKey(key.registry()));
            if (registry != null) value = registry.get(key.location());
        }
        return value;
    }

    @Override
    public T get() {
        T v = resolve();
        if (v == null) throw new NullPointerException("Registry Object not present: " + key.location());
        return v;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + key.location() + "]";
    }
}
