// Stand-in for Minecraft's NbtOps: lets codecs read and write NBT strings and compounds.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles only strings and compounds; Minecraft's NbtOps also covers numbers, lists and arrays.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(((StringTag) key).getAsString(), value));
        return compound;
    }

    @Override
    public DataResult<Map<Tag, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error("Not a compound: " + input);
        }
        Map<Tag, Tag> map = new LinkedHashMap<>();
        compound.tags().forEach((key, value) -> map.put(new StringTag(key), value));
        return DataResult.success(map);
    }
}
