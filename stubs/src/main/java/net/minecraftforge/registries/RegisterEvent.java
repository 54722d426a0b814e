// Stand-in for Forge's RegisterEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

// Fired on the mod bus once per registry (the launcher walks BuiltInRegistries.all(): blocks, then items, then the rest).
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getVanillaRegistry() {
        return (Registry<T>) BuiltInRegistries.byKey(registryKey);
    }

    public <T> IForgeRegistry<T> getForgeRegistry() {
        Registry<T> registry = getVanillaRegistry();
        return registry == null ? null : new ForgeRegistry<>(registry);
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!registryKey.equals(key)) return;
        Registry<T> registry = getVanillaRegistry();
        if (registry == null) throw new IllegalStateException("No registry for " + key);
        Registry.register(registry, name, valueSupplier.get());
    }
}
