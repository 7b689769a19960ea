package com.cynovio.android.function;

/**
 * An object that represents an operation that accepts two argument parameters.
 *
 * @param <T> The type of the first parameter
 * @param <U> The type of the second parameter
 */
public interface BiConsumer<T, U> {
    /**
     * Performs this operation on the given parameters.
     *
     * @param t The first parameter
     * @param u The second parameter
     */
    void accept(T t, U u);
}
