// Stand-in for NeoForge's ModConfigSpec: typed values with defaults, ranges and comments, kept in a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Missing, mistyped or out-of-range values are set to their defaults and the file written back.
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            config.load();
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                config.setComment(value.path, value.comment);
                if (!value.valid.test(config.get(value.path))) {
                    config.set(value.path, value.defaultValue);
                    corrected = true;
                }
                value.read(config.get(value.path));
            }
            if (corrected) {
                config.save();
            }
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final Object defaultValue;
        private final Predicate<Object> valid;
        private final Function<Object, T> reader;
        private String comment;
        private T value;

        ConfigValue(String path, Object defaultValue, Predicate<Object> valid, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.reader = reader;
        }

        /**
         * Before load has run, this stub returns null, unlike NeoForge, which throws because the
         * config is not loaded yet.
         */
        public T get() {
            return value;
        }

        private void read(Object stored) {
            value = reader.apply(stored);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class::isInstance, Boolean.class::cast);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, stored -> stored instanceof Integer number && number >= min && number <= max,
                    Integer.class::cast);
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue.name(),
                    stored -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                            .anyMatch(constant -> constant.name().equals(stored)),
                    stored -> Enum.valueOf(defaultValue.getDeclaringClass(), (String) stored));
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, defaultValue.getClass()::isInstance, stored -> (T) stored));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }
}
