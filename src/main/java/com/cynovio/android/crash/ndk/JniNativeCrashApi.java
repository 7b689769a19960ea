/*
 * Connects Java to a native crash handler in the crash_handler library, which the static
 * initializer loads once per class. initialize stores the handle returned by nativeInit together
 * with the listener. onNativeCrash logs the dump file name and passes it to that listener. dispose
 * releases the handle, either when called directly or from finalize. If loading failed, no native
 * method is called and initialize returns false.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

class JniNativeCrashApi implements NativeCrashHandler {
    private static final String TAG = "JniNativeCrashApi";

    /**
     * Every native call is guarded by this flag, because calling a native method whose library is
     * not loaded throws UnsatisfiedLinkError.
     */
    private static boolean sLibLoaded;

    static {
        try {
            System.loadLibrary("crash_handler");
            sLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log2.warn(TAG,
                    "libcrash_handler could not be loaded. This APK may not have been compiled for this device's architecture. NDK crashes will not be reported:\n"
                            + e.getLocalizedMessage());
            sLibLoaded = false;
        }
    }

    /**
     * Native handle; zero means nativeInit was never run or returned no handler.
     */
    private long mCrashHandler;

    @Nullable
    private NativeCrashListener mListener;

    public void dispose() {
        if (sLibLoaded) {
            if (mCrashHandler != 0) {
                nativeDispose(mCrashHandler);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public boolean initialize(@NonNull String dumpPath, @Nullable NativeCrashListener listener) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(dumpPath);
        }

        // The listener is stored even when the library failed to load, so onNativeCrash still
        // forwards in that case.
        mListener = listener;

        // True only when the library loaded and nativeInit returned a non-zero handle.
        return (sLibLoaded && mCrashHandler != 0);
    }

    void onNativeCrash(String minidumpFilename) {
        Log2.info(TAG, "Native crash has occurred: " + minidumpFilename);

        // Copying the listener to a local means the null check and the call use the same
        // reference.
        NativeCrashListener listener = mListener;
        if (listener != null) {
            listener.onCrash(minidumpFilename);
        }
    }

    private native long nativeInit(String minidumpPath);

    private native void nativeDispose(long crashHandler);
}
