/*
 * Stand-in for libcrash-reporter-ndk.so, which com.cynovio.android.logger.LoggerInitializer loads through
 * CynoVioCore.NativeLoader.loadLibrary(context, "crash-reporter-ndk") before turning NDK crash reporting on.
 * Nothing calls into it from Java; it only has to load. The crash handler itself is libcrash_handler.so
 * (crash_handler.c).
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
