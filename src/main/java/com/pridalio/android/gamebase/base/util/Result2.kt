/*
 * Holds either a failure value F or a success value S. Fail and Success each fix the other type to
 * Nothing, and both the nested create functions and ResultFactory build the same instances.
 */
package com.pridalio.android.gamebase.base.util

sealed class Result2<out F, out S> {

    data class Fail<out F>(val value: F) : Result2<F, Nothing>() {
        companion object {
            fun <F> create(value: F): Result2<F, Nothing> = Fail(value)
        }
    }

    data class Success<out S>(val value: S) : Result2<Nothing, S>() {
        companion object {
            fun <S> create(value: S): Result2<Nothing, S> = Success(value)
        }
    }

    companion object ResultFactory {
        fun <F> failure(value: F): Result2<F, Nothing> = Fail(value)
        fun <S> success(value: S): Result2<Nothing, S> = Success(value)
    }

}
