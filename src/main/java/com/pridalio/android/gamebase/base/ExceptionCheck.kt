package com.pridalio.android.gamebase.base

/**
 * Null and an exception with code 0 both mean success; any other code is failure.
 */
fun GamebaseException?.isSuccess(): Boolean {

    if (this == null) {
        return true
    }

    if (this.code == GamebaseError.SUCCESS) {
        return true
    }

    return false
}

fun GamebaseException?.isFailure(): Boolean = !isSuccess()

/**
 * Only the four external library errors count; null is never one.
 */
fun GamebaseException?.isExternalLibraryError(): Boolean {
    if (this == null) {
        return false
    }

    return (this.code == GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR
            || this.code == GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR
            || this.code == GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR
            || this.code == GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR)
}

/**
 * Only a login or a purchase that the user canceled counts, and null does not.
 */
fun GamebaseException?.isUserCanceled(): Boolean {
    if (this == null) {
        return false
    }

    return (this.code == GamebaseError.AUTH_USER_CANCELED
            || this.code == GamebaseError.PURCHASE_USER_CANCELED)
}
