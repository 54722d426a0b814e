// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

// Saved data by name. save() writes the dirty entries as <name>.dat under the data folder (kept in
// memory when there is none); computeIfAbsent reads them back.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = read(name);
            data = tag != null ? load.apply(tag.getCompound("data")) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = read(name);
            if (tag == null) return null;
            data = load.apply(tag.getCompound("data"));
            cache.put(name, data);
        }
        return data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    private CompoundTag read(String name) {
        CompoundTag tag = stored.get(name);
        // Tags saved earlier in this run are read before any file, so with no data folder the data
        // survives only in memory.
        File file = file(name);
        if (tag == null && file != null && file.exists()) {
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
                tag = NbtIo.read(in);
            } catch (IOException e) {
                // Throws in this stub, where Minecraft logs the read error and the caller then
                // falls back to create.
                throw new IllegalStateException("Could not read saved data " + file, e);
            }
        }
        return tag;
    }

    private File file(String name) { return dataFolder == null ? null : new File(dataFolder, name + ".dat"); }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag()));
            stored.put(name, tag);
            File file = file(name);
            if (file != null) {
                file.getParentFile().mkdirs();
                try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
                    NbtIo.write(tag, out);
                } catch (IOException e) {
                    // Throws here and skips the remaining saves, where Minecraft logs the write
                    // failure and goes on.
                    throw new IllegalStateException("Could not save data " + file, e);
                }
            }
            data.setDirty(false);
        });
    }
}
