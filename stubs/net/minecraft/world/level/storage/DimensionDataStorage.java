// Stand-in for Minecraft's DimensionDataStorage: each SavedData's tag in a file of its own, name.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path directory;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path directory) {
        this.directory = directory;
    }

    // Registries are not part of this stand-in, so the deserializer gets none.
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = directory.resolve(key + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            // Reads a Java-serialized tag and applies no data fix, where Minecraft reads
            // compressed NBT, upgrades it, and on a read error logs it and starts from the
            // constructor.
            try (ObjectInputStream input = new ObjectInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply((CompoundTag) input.readObject(), null);
            } catch (IOException | ClassNotFoundException exception) {
                throw new IllegalStateException("Could not read " + file, exception);
            }
        });
    }

    public void save() throws IOException {
        Files.createDirectories(directory);
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                try (ObjectOutputStream output = new ObjectOutputStream(Files.newOutputStream(directory.resolve(entry.getKey() + ".dat")))) {
                    output.writeObject(entry.getValue().save(new CompoundTag(), null));
                }
                entry.getValue().setDirty(false);
            }
        }
    }
}
