// Stand-in for Forge's ForgeRegistry (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A Forge view over one vanilla registry: both names see the same entries.
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    /**
     * New wrappers lack equals, so two views of one registry compare unequal; in Forge,
     * ForgeRegistries and RegisterEvent.getForgeRegistry return one shared instance.
     */
    public ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) registry.key();
    }

    @Override
    public void register(ResourceLocation key, V value) {
        Registry.register(registry, key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return registry.containsKey(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return registry.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return registry.getKey(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return registry.keySet();
    }

    @Override
    public Collection<V> getValues() {
        return registry.stream().toList();
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation key) {
        return registry.getHolder(ResourceKey.create(registry.key(), key)).map(h -> h);
    }

    @Override
    public Iterator<V> iterator() {
        return registry.iterator();
    }
}
