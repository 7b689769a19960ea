package com.pridalio.android.gamebase.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Unlike Validate, these checks return the error instead of throwing; a null return means the
 * argument passed.
 */
public class ParameterVerifier {
    /**
     * Check that argument is not null. If it is, return a {@code GamebaseException}.
     *
     * @param arg Argument to validate as not null
     * @param message Variable name used in the error message
     */
    public static GamebaseException validateNotNull(Object arg, String message) {
        GamebaseException exception = null;
        if (arg == null) {
            // Code 3 is used for every invalid-argument error in this class and in
            // PermissionsUtil.
            exception = GamebaseError.newErrorWithAppendMessage(ParameterVerifier.class.getName(), GamebaseError.INVALID_PARAMETER, "Argument '" + message + "' cannot be null");
        }

        return exception;
    }

    /**
     * Check that string argument is not null or empty. If it is, return a {@code GamebaseException}.
     *
     * @param arg Argument to validate as not null and not empty
     * @param message Variable name used in the error message
     */
    public static GamebaseException validateNotEmpty(@Nullable String arg, String message) {
        GamebaseException exception = null;
        // TextUtils.isEmpty covers both null and "", so one message fits both cases.
        if (TextUtils.isEmpty(arg)) {
            exception = GamebaseError.newErrorWithAppendMessage(ParameterVerifier.class.getName(), GamebaseError.INVALID_PARAMETER, "Argument '" + message + "' cannot be null or empty");
        }

        return exception;
    }

    /**
     * Check that map argument is not null or empty. If it is, return a {@code GamebaseException}.
     *
     * @param arg Argument to validate as not null and not empty
     * @param message Variable name used in the error message
     */
    public static GamebaseException validateNotEmpty(@Nullable Map arg, String message) {
        GamebaseException exception = null;
        // A map of size zero fails the same way as a null map.
        if (arg == null || arg.size() == 0) {
            exception = GamebaseError.newErrorWithAppendMessage(ParameterVerifier.class.getName(), GamebaseError.INVALID_PARAMETER, "Argument '" + message + "' cannot be null or empty");
        }

        return exception;
    }
}
