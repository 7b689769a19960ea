package standin.ndk;

/**
 * Stand-in for a native crash in the game's native code, as caught by the breakpad-based
 * libcrash_handler.so that com.cynovio.android.crash.ndk.JniNativeCrashApi installs.
 * The stand-in library (stubs/src/main/c/crash_handler.c) installs no signal handler; instead
 * {@link #crash(String)} makes the most recently initialized handler do what it did on a crash:
 * write a minidump {@code <uuid>.dmp} into its directory and call
 * {@code JniNativeCrashApi.onNativeCrash(String)} with the dump's full path.
 * <p>
 * Needs {@code libcrash_handler.so} on {@code java.library.path} (the stubs build puts it in
 * {@code stubs/target/native}); it must be loaded by the same class loader as JniNativeCrashApi.
 */
public final class NativeCrash {
    static {
        System.loadLibrary("crash_handler");
    }

    private NativeCrash() {
    }

    /**
     * Simulates a native crash for the most recently initialized (and not disposed) handler, on the
     * calling thread: writes {@code <dir>/<uuid>.dmp} (a 32-byte minidump header, "MDMP", no streams,
     * then {@code "standin native crash: " + reason + "\n"}) and calls onNativeCrash with its full path.
     * An exception thrown by onNativeCrash comes out of this call.
     *
     * @param reason text written into the dump; null counts as empty
     * @return true if a handler was installed, the dump was written and onNativeCrash was called
     */
    public static native boolean crash(String reason);
}
