/*
 * Stand-in for libcrash_handler.so, the breakpad-based native crash handler that
 * com.cynovio.android.crash.ndk.JniNativeCrashApi loads with System.loadLibrary("crash_handler").
 *
 * The real library installed signal handlers that, on a native crash, wrote a minidump
 * "<uuid>.dmp" into the directory given to nativeInit and then called the Java method
 * void onNativeCrash(String minidumpPath) on the JniNativeCrashApi object with the dump's full path.
 * This stand-in installs no signal handler: the host makes a "crash" happen on purpose through
 * standin.ndk.NativeCrash.crash(String reason) (Java_standin_ndk_NativeCrash_crash below), which
 * writes such a dump for the most recently initialized handler and makes the same upcall.
 *
 * The dump is a minidump header with no streams (signature "MDMP", version 0xA793, 32 bytes),
 * followed by the text "standin native crash: <reason>\n".
 *
 * Handles are ids (1, 2, 3...), never reused, so a stale or repeated nativeDispose (JniNativeCrashApi
 * does not reset its handle, and finalize() disposes again) is a harmless no-op.
 */
#include <jni.h>

#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct handler {
    jlong id;
    jobject owner;        /* global ref to the JniNativeCrashApi object */
    char *dir;            /* the minidump directory given to nativeInit */
    struct handler *next; /* older handlers */
} handler;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static handler *handlers; /* most recently initialized first */
static jlong last_id;

static char *copy_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    if (utf == NULL) {
        return NULL; /* OutOfMemoryError pending */
    }
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

JNIEXPORT jlong JNICALL
Java_com_cynovio_android_crash_ndk_JniNativeCrashApi_nativeInit(JNIEnv *env, jobject thiz, jstring path) {
    handler *h = calloc(1, sizeof *h);
    if (h == NULL) {
        return 0;
    }
    h->dir = copy_jstring(env, path);
    h->owner = (*env)->NewGlobalRef(env, thiz);
    if (h->dir == NULL || h->owner == NULL) {
        if (h->owner != NULL) {
            (*env)->DeleteGlobalRef(env, h->owner);
        }
        free(h->dir);
        free(h);
        return 0;
    }
    pthread_mutex_lock(&lock);
    h->id = ++last_id;
    h->next = handlers;
    handlers = h;
    pthread_mutex_unlock(&lock);
    return h->id;
}

JNIEXPORT void JNICALL
Java_com_cynovio_android_crash_ndk_JniNativeCrashApi_nativeDispose(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    handler *found = NULL;
    pthread_mutex_lock(&lock);
    for (handler **p = &handlers; *p != NULL; p = &(*p)->next) {
        if ((*p)->id == id) {
            found = *p;
            *p = found->next;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (found != NULL) {
        (*env)->DeleteGlobalRef(env, found->owner);
        free(found->dir);
        free(found);
    }
}

static void put_u32(unsigned char *b, uint32_t v) {
    b[0] = (unsigned char) v;
    b[1] = (unsigned char) (v >> 8);
    b[2] = (unsigned char) (v >> 16);
    b[3] = (unsigned char) (v >> 24);
}

/* A random (version 4) UUID in its 36-character text form. */
static void make_uuid(char out[37]) {
    unsigned char r[16];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f != NULL ? fread(r, 1, sizeof r, f) : 0;
    if (f != NULL) {
        fclose(f);
    }
    if (n != sizeof r) {
        static unsigned counter;
        srand((unsigned) time(NULL) ^ (unsigned) (uintptr_t) &n ^ ++counter);
        for (size_t i = 0; i < sizeof r; i++) {
            r[i] = (unsigned char) rand();
        }
    }
    r[6] = (unsigned char) ((r[6] & 0x0f) | 0x40);
    r[8] = (unsigned char) ((r[8] & 0x3f) | 0x80);
    snprintf(out, 37, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
             r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7],
             r[8], r[9], r[10], r[11], r[12], r[13], r[14], r[15]);
}

/* Writes "<dir>/<uuid>.dmp"; returns its malloc'ed path, or NULL if it could not be written. */
static char *write_dump(const char *dir, const char *reason) {
    char uuid[37];
    make_uuid(uuid);
    size_t len = strlen(dir) + 1 + 36 + 4 + 1;
    char *path = malloc(len);
    if (path == NULL) {
        return NULL;
    }
    snprintf(path, len, "%s/%s.dmp", dir, uuid);

    unsigned char header[32] = {0};
    put_u32(header + 0, 0x504d444du);                 /* Signature "MDMP" */
    put_u32(header + 4, 0x0000a793u);                 /* Version */
    put_u32(header + 8, 0);                           /* NumberOfStreams */
    put_u32(header + 12, 32);                         /* StreamDirectoryRva */
    put_u32(header + 16, 0);                          /* CheckSum */
    put_u32(header + 20, (uint32_t) time(NULL));      /* TimeDateStamp */
    /* Flags (8 bytes) stay 0 */

    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        free(path);
        return NULL;
    }
    int ok = fwrite(header, 1, sizeof header, f) == sizeof header
             && fprintf(f, "standin native crash: %s\n", reason) >= 0;
    if (fclose(f) != 0) {
        ok = 0;
    }
    if (!ok) {
        remove(path);
        free(path);
        return NULL;
    }
    return path;
}

/*
 * standin.ndk.NativeCrash.crash(String reason): for the most recently initialized handler, writes a
 * dump into its directory and calls its owner's onNativeCrash(String) with the dump's full path, on
 * the calling thread. Returns false when no handler is installed or the dump cannot be written. An
 * exception thrown by onNativeCrash is left pending, so it comes out of crash().
 */
JNIEXPORT jboolean JNICALL
Java_standin_ndk_NativeCrash_crash(JNIEnv *env, jclass clazz, jstring reason) {
    (void) clazz;
    char *dir = NULL;
    jobject owner = NULL;
    pthread_mutex_lock(&lock);
    if (handlers != NULL) {
        dir = strdup(handlers->dir);
        owner = (*env)->NewLocalRef(env, handlers->owner); /* survives a concurrent dispose */
    }
    pthread_mutex_unlock(&lock);
    if (dir == NULL || owner == NULL) {
        free(dir);
        return JNI_FALSE;
    }

    jboolean result = JNI_FALSE;
    char *why = copy_jstring(env, reason);
    char *path = why != NULL ? write_dump(dir, why) : NULL;
    if (path != NULL) {
        jclass cls = (*env)->GetObjectClass(env, owner);
        jmethodID onNativeCrash = (*env)->GetMethodID(env, cls, "onNativeCrash", "(Ljava/lang/String;)V");
        if (onNativeCrash != NULL) { /* else NoSuchMethodError is pending */
            jstring jpath = (*env)->NewStringUTF(env, path);
            if (jpath != NULL) {
                (*env)->CallVoidMethod(env, owner, onNativeCrash, jpath);
                (*env)->DeleteLocalRef(env, jpath);
                result = JNI_TRUE;
            }
        }
        (*env)->DeleteLocalRef(env, cls);
        free(path);
    }
    free(why);
    free(dir);
    (*env)->DeleteLocalRef(env, owner);
    return result;
}
