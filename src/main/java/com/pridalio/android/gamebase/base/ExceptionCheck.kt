package com.pridalio.android.gamebase.base

/**
 * Null and an exception with code 0 both mean success; any other code is failure.
 */
fun GamebaseException?.isSuccess(): Boolean {

    if (this == null) {
        return true
    }

    if (this.code == 0) {
        return true
    }

    return false
}

fun GamebaseException?.isFailure(): Boolean = !isSuccess()

/**
 * Only these four codes count as auth errors; null is never one.
 */
fun GamebaseException?.isAuthError(): Boolean {
    if (this == null) {
        return false
    }

    return (this.code == 6048
            || this.code == 3009
            || this.code == 4201
            || this.code == 5101)
}

/**
 * Only codes 3001 and 4002 are retryable, and null is not.
 */
fun GamebaseException?.isRetryableError(): Boolean {
    if (this == null) {
        return false
    }

    return (this.code == 3001
            || this.code == 4002)
}
