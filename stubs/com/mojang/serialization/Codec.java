// Stand-in for DataFixerUpper's Codec: encodes values to and decodes them from any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Codecs here implement parse and encodeStart directly; DataFixerUpper derives both from encode
 * and decode, and its decode also returns the leftover input.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B input) {
                return codec.encodeStart(ops, from.apply(input));
            }
        };
    }

    // A failing entry is left out with its error; the rest is kept as a partial result.
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                List<String> errors = new ArrayList<>();
                Map<K, V> map = new LinkedHashMap<>();
                // Input that is not a map gives an empty map as the partial result, with the
                // error; DataFixerUpper gives the error with no partial map.
                ops.getMap(input).resultOrPartial(errors::add).orElse(Map.of()).forEach((key, value) -> {
                    Optional<K> decodedKey = keyCodec.parse(ops, key).resultOrPartial(errors::add);
                    Optional<V> decodedValue = elementCodec.parse(ops, value).resultOrPartial(errors::add);
                    if (decodedKey.isPresent() && decodedValue.isPresent()) {
                        map.put(decodedKey.get(), decodedValue.get());
                    }
                });
                return DataResult.of(map, errors);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                List<String> errors = new ArrayList<>();
                Map<T, T> map = new LinkedHashMap<>();
                input.forEach((key, value) -> keyCodec.encodeStart(ops, key).resultOrPartial(errors::add).ifPresent(
                        encodedKey -> elementCodec.encodeStart(ops, value).resultOrPartial(errors::add)
                                .ifPresent(encodedValue -> map.put(encodedKey, encodedValue))));
                return DataResult.of(ops.createMap(map), errors);
            }
        };
    }
}
