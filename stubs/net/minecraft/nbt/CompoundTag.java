// Stand-in for Minecraft's CompoundTag: tags stored by name.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Map<String, Tag> tags() {
        return tags;
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public CompoundTag merge(CompoundTag other) {
        // Stores the other compound's tags themselves, where Minecraft stores copies of them.
        other.tags.forEach((key, tag) -> tags.put(key,
                tag instanceof CompoundTag added && tags.get(key) instanceof CompoundTag existing ? existing.merge(added) : tag));
        return this;
    }
}
