package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Bring-up scaffold (see README): stands in for src/main/java's GamebaseCore, which needs every
 * module, while the gateway's files are built without it. Only the members those files call, with
 * the real bodies; deleted when the real GamebaseCore is in the build.
 */
public class GamebaseCore {
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final GamebaseCore instance = new GamebaseCore();

    private ScheduledExecutorService scheduledExecutor;
    private boolean initialized;
    private WeakReference<Activity> currentActivity;
    private final DebugController debugController = new DebugController();
    private final WebViewManager webViewManager = new WebViewManager();
    private GamebaseInternalReport internalReport;

    public static GamebaseCore getInstance() {
        return instance;
    }

    public static boolean isSuccessStatus(final int launchingStatusCode) {
        return (200 <= launchingStatusCode && launchingStatusCode < 300);
    }

    synchronized ScheduledExecutorService getExecutor() {
        if (this.scheduledExecutor == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            this.scheduledExecutor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }
        return this.scheduledExecutor;
    }

    boolean isInitialized() {
        return this.initialized;
    }

    private void setCurrentActivity(@Nullable Activity activity) {
        if (activity == null) {return;}
        this.currentActivity = new WeakReference<Activity>(activity);
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return this.internalReport;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LaunchingModule.getInstance().onActivityResult(requestCode, resultCode, data);
        webViewManager.onActivityResult(requestCode, resultCode, data);
    }

    public static final class DebugApi {
        public static boolean isDebugMode() {
            return GamebaseCore.getInstance().debugController.isDebugMode();
        }
    }

    public static class WebViewApi {
        public static void openWebView(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().webViewManager.openBrowser(activity, url);
        }

        public static void openWebViewWithOptions(
                @NonNull Activity activity,
                @NonNull String url,
                @Nullable GamebaseWebViewConfiguration configuration,
                GamebaseCallback onCloseListener,
                List<String> schemeList,
                GamebaseDataCallback<String> onSchemeEventListener) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().webViewManager.openWebView(activity, url, configuration, onCloseListener, schemeList, onSchemeEventListener);
        }

        public static void loadUrl(WebView webView, String url) {
            GamebaseCore.getInstance().webViewManager.processUserSchemeEvent(webView, url);
        }

        public static void attachActivity(@NonNull Activity activity) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().webViewManager.closeWebView(activity);
        }
    }
}
