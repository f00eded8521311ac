// Stand-in for DataFixerUpper's DataResult: a value, or an error with whatever part could be recovered.
package com.mojang.serialization;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
    // The result, or on an error the partial result; null when nothing was recovered.
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> of(R value, List<String> errors) {
        return new DataResult<>(value, errors.isEmpty() ? null : String.join("; ", errors));
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return new DataResult<>(value == null ? null : function.apply(value), error);
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
        }
        return Optional.ofNullable(value);
    }
}
