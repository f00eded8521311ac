// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record built from its named fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(String name, Codec<F> codec, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        /**
         * This stub's group takes one or two fields, where DataFixerUpper's takes many more.
         */
        public <F1> Fields<O, F1, Void> group(RecordCodecBuilder<O, F1> field1) {
            return new Fields<>(List.of(field1));
        }

        public <F1, F2> Fields<O, F1, F2> group(RecordCodecBuilder<O, F1> field1, RecordCodecBuilder<O, F2> field2) {
            return new Fields<>(List.of(field1, field2));
        }
    }

    @SuppressWarnings("unchecked")
    public record Fields<O, F1, F2>(List<RecordCodecBuilder<O, ?>> fields) {
        public Codec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return codec(values -> constructor.apply((F1) values.get(0)));
        }

        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return codec(values -> constructor.apply((F1) values.get(0), (F2) values.get(1)));
        }

        private Codec<O> codec(Function<List<Object>, O> constructor) {
            return new Codec<>() {
                @Override
                public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                    List<String> errors = new ArrayList<>();
                    Map<T, T> map = ops.getMap(input).resultOrPartial(errors::add).orElse(Map.of());
                    List<Object> values = new ArrayList<>();
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        T value = map.get(ops.createString(field.name()));
                        Optional<?> decoded = value == null ? Optional.empty() : field.codec().parse(ops, value).resultOrPartial(errors::add);
                        if (decoded.isEmpty()) {
                            return DataResult.error("No value for " + field.name() + " " + errors);
                        }
                        values.add(decoded.get());
                    }
                    return DataResult.of(constructor.apply(values), errors);
                }

                @Override
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O input) {
                    List<String> errors = new ArrayList<>();
                    Map<T, T> map = new LinkedHashMap<>();
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        field.encode(ops, input).resultOrPartial(errors::add).ifPresent(value -> map.put(ops.createString(field.name()), value));
                    }
                    return DataResult.of(ops.createMap(map), errors);
                }
            };
        }
    }

    private <T> DataResult<T> encode(DynamicOps<T> ops, O input) {
        return codec.encodeStart(ops, getter.apply(input));
    }
}
