// Stand-in for DataFixerUpper's DynamicOps: the strings and maps of one serialized format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createMap(Map<T, T> map);

    DataResult<Map<T, T>> getMap(T input);
}
