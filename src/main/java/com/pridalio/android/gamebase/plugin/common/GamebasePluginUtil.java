package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebasePluginUtil {
    public static final String tag = "GamebasePlugin";

    public static String makeDomain(String className) {
        // "DelegateManager" gives "com.pridalio.android.gamebase.plugin.DelegateManager".
        return "com.pridalio.android.gamebase.plugin." + className;
    }

    public static String makePrefix(String className) {
        // "DelegateManager" gives "[DelegateManager] ".
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }

    /**
     * The error reply on the request's scheme and handle, with the cause inside the error.
     */
    public static NativeMessage makeErrorMessage(String scheme, String handle, int code, String domain, Exception e) {
        // An error reply carries no jsonData or extraData.
        return new NativeMessage(scheme, handle, new GamebaseException(domain, code, e), null, null);
    }
}
