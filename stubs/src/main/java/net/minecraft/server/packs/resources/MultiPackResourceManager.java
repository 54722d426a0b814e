// Stand-in for net.minecraft.server.packs.resources.MultiPackResourceManager (Minecraft 1.20.1 / Forge 47): reads <root>/<namespace>/<path> from data folders.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> roots;

    // Each root is a "data" folder; later roots override earlier ones.
    public MultiPackResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> s = Files.list(root)) {
                    s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        for (Path root : roots) {
            // Unlike the game's resource manager, this stub reads no pack.mcmeta files, so pack
            // filter sections never hide a lower root's files.
            Path file = root.resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) {
                out.add(new Resource(root.toString(), file));
            }
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        for (Path root : roots) {
            for (String ns : getNamespaces()) {
                Path nsRoot = root.resolve(ns);
                Path dir = nsRoot.resolve(directory);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile).forEach(file -> {
                        String path = nsRoot.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = new ResourceLocation(ns, path);
                        if (filter.test(id)) {
                            out.put(id, new Resource(root.toString(), file));
                        }
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }
}
