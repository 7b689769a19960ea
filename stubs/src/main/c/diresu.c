/*
 * Stand-in for libdiresu.so, the app-guard library that com.milevo.appguard.Diresu loads with
 * System.loadLibrary("diresu"). Its five functions answer from their arguments:
 *   su(cmd)                 the length of cmd in UTF-8 bytes, -1 for null
 *   cd()                    0
 *   ed(bytes)               the number of bytes, -1 for null
 *   bp(param)               param
 *   cb(id, src, sal, uci)   (sal ? 1 : 0) | (uci ? 2 : 0), -1 when id or src is null
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_milevo_appguard_Diresu_su(JNIEnv *env, jclass c, jstring cmd) {
    (void) c;
    return cmd != NULL ? (*env)->GetStringUTFLength(env, cmd) : -1;
}

JNIEXPORT jint JNICALL Java_com_milevo_appguard_Diresu_cd(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_milevo_appguard_Diresu_ed(JNIEnv *env, jclass c, jbyteArray bytes) {
    (void) c;
    return bytes != NULL ? (*env)->GetArrayLength(env, bytes) : -1;
}

JNIEXPORT jint JNICALL Java_com_milevo_appguard_Diresu_bp(JNIEnv *env, jclass c, jint param) {
    (void) env; (void) c;
    return param;
}

JNIEXPORT jint JNICALL Java_com_milevo_appguard_Diresu_cb(JNIEnv *env, jclass c, jstring id, jstring src,
                                                          jboolean sal, jboolean uci) {
    (void) env; (void) c;
    if (id == NULL || src == NULL) {
        return -1;
    }
    return (sal ? 1 : 0) | (uci ? 2 : 0);
}
