/*
 * Receives the path of a dump written after a native crash.
 */
package com.cynovio.android.crash.ndk;

interface NativeCrashListener {
    void onCrash(String dumpPath);
}
