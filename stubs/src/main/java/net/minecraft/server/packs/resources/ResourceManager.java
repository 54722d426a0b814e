// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<Resource> getResource(ResourceLocation location);

    List<Resource> getResourceStack(ResourceLocation location);

    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
