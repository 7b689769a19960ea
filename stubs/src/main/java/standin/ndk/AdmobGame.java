package standin.ndk;

/**
 * Stand-in for the game's native plugin that hosts the ad wrapper com.syvodor.admob: loading this
 * class loads libadmob_game.so (stubs/src/main/c/admob_game.c), which implements the wrapper's
 * static native callbacks and records each one it receives. As with the real game, the library must
 * be loaded (touch this class) before the wrapper calls back, by the same class loader as the wrapper.
 */
public final class AdmobGame {
    static {
        System.loadLibrary("admob_game");
    }

    private AdmobGame() {
    }

    /**
     * Returns the callbacks received since the last call, one line each ("Class.method(arguments)\n",
     * e.g. "AGBannerAd.onAdLoadedCallback(7)"), and forgets them.
     */
    public static native String take();
}
