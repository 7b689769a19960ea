package com.cynovio.android.function;

/**
 * An object that represents a predicate of one argument.
 *
 * @param <T> The value type of predicate.
 */
public interface Predicate<T> {
    /**
     * Determines whether the provided input value is valid.
     *
     * @param value The value to be checked.
     * @return If a value is valid {@code true}. if not {@code false}.
     */
    boolean test(T value);
}
