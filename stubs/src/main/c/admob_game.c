/*
 * Stand-in for the game's native side of the ad wrapper com.syvodor.admob: the native game plugin that
 * drives AGAdSubsystem, AGBannerAd, AGInterstitialAd, AGAppOpenAd and AGConsent over JNI and implements
 * their static native callbacks. Built into libadmob_game.so; standin.ndk.AdmobGame loads it.
 *
 * Each callback is recorded as one line "Class.method(arguments)", e.g.
 * "AGBannerAd.onAdLoadedCallback(7)" or "AGConsent.onFormError(1, Consent form is not available)";
 * standin.ndk.AdmobGame.take() hands back the lines received so far and forgets them.
 */
#include <jni.h>

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char received[65536];
static size_t used;

static void record(const char *format, ...) {
    va_list args;
    pthread_mutex_lock(&lock);
    va_start(args, format);
    int n = vsnprintf(received + used, sizeof received - used, format, args);
    va_end(args);
    if (n > 0) {
        used = used + n < sizeof received ? used + n : sizeof received - 1;
    }
    pthread_mutex_unlock(&lock);
}

static void record_error(JNIEnv *env, const char *callback, const char *addr, jint code, jstring text) {
    const char *utf = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    record("%s(%s%d, %s)\n", callback, addr, (int) code, utf != NULL ? utf : "null");
    if (utf != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, utf);
    }
}

#define ADDR_CALLBACK(cls, name) \
    JNIEXPORT void JNICALL Java_com_syvodor_admob_##cls##_##name(JNIEnv *env, jclass c, jlong addr) { \
        (void) env; (void) c; \
        record(#cls "." #name "(%lld)\n", (long long) addr); \
    }

#define ADDR_ERROR_CALLBACK(cls, name) \
    JNIEXPORT void JNICALL Java_com_syvodor_admob_##cls##_##name(JNIEnv *env, jclass c, jlong addr, \
                                                                  jint code, jstring text) { \
        char head[32]; \
        (void) c; \
        snprintf(head, sizeof head, "%lld, ", (long long) addr); \
        record_error(env, #cls "." #name, head, code, text); \
    }

ADDR_CALLBACK(AGBannerAd, onAdClosedCallback)
ADDR_ERROR_CALLBACK(AGBannerAd, onAdFailedToLoadCallback)
ADDR_CALLBACK(AGBannerAd, onAdImpression)
ADDR_CALLBACK(AGBannerAd, onAdLoadedCallback)
ADDR_CALLBACK(AGBannerAd, onAdOpenedCallback)

ADDR_CALLBACK(AGInterstitialAd, onAdClosedCallback)
ADDR_ERROR_CALLBACK(AGInterstitialAd, onAdFailedToLoadCallback)
ADDR_ERROR_CALLBACK(AGInterstitialAd, onAdFailedToShowCallback)
ADDR_CALLBACK(AGInterstitialAd, onAdLoadedCallback)
ADDR_CALLBACK(AGInterstitialAd, onAdLeftApplicationCallback)
ADDR_CALLBACK(AGInterstitialAd, onAdOpenedCallback)

ADDR_ERROR_CALLBACK(AGAppOpenAd, onAdFailedToLoadCallback)
ADDR_ERROR_CALLBACK(AGAppOpenAd, onAdFailedToShowCallback)
ADDR_CALLBACK(AGAppOpenAd, onAdLoadedCallback)
ADDR_CALLBACK(AGAppOpenAd, onAdOpenedCallback)
ADDR_CALLBACK(AGAppOpenAd, onAdClosedCallback)

JNIEXPORT void JNICALL Java_com_syvodor_admob_AGConsent_onFormDismissed(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    record("AGConsent.onFormDismissed()\n");
}

JNIEXPORT void JNICALL Java_com_syvodor_admob_AGConsent_onFormError(JNIEnv *env, jclass c, jint code, jstring text) {
    (void) c;
    record_error(env, "AGConsent.onFormError", "", code, text);
}

JNIEXPORT void JNICALL Java_com_syvodor_admob_AGConsent_onConsentInfoUpdate(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    record("AGConsent.onConsentInfoUpdate()\n");
}

JNIEXPORT void JNICALL Java_com_syvodor_admob_AGConsent_onConsentInfoUpdateError(JNIEnv *env, jclass c, jint code,
                                                                                 jstring text) {
    (void) c;
    record_error(env, "AGConsent.onConsentInfoUpdateError", "", code, text);
}

JNIEXPORT jstring JNICALL Java_standin_ndk_AdmobGame_take(JNIEnv *env, jclass c) {
    (void) c;
    pthread_mutex_lock(&lock);
    jstring lines = (*env)->NewStringUTF(env, received);
    used = 0;
    received[0] = '\0';
    pthread_mutex_unlock(&lock);
    return lines;
}
