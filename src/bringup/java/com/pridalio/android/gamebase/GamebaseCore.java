package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Bring-up scaffold (see README): stands in for src/main/java's GamebaseCore, which needs every
 * module, while the gateway's, auth's and purchase's files are built without it. Only the members
 * those files call (and AuthApi's login, which holds launching's check), with the real bodies; the
 * modules are the singletons initialize would fetch and the contact module made as initialize makes
 * it (the purchase and analytics modules are the ones a host sets), and the internal report made and
 * wired as initializeModules2 does. The launching module is fetched where it is used: fetched when
 * this is made, it would be null, as its own making reaches GamebaseCore through the internal
 * report. Deleted when the real GamebaseCore is in the build.
 */
public class GamebaseCore {
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static final GamebaseCore instance = new GamebaseCore();

    private ScheduledExecutorService scheduledExecutor;
    private boolean initialized;
    private WeakReference<Activity> currentActivity;
    private final DebugController debugController = new DebugController();
    private final WebViewManager webViewManager = new WebViewManager();
    private final AuthModule auth = AuthModule.getInstance();
    private final GamebaseContact contact = new GamebaseContact(WebSocketManager.getInstance());
    private GamebaseInternalReport internalReport;
    private AnalyticsModule analyticsModule;
    private GamebaseToastIap toastIap;

    public static GamebaseCore getInstance() {
        return instance;
    }

    public static boolean isSuccessStatus(final int launchingStatusCode) {
        return (200 <= launchingStatusCode && launchingStatusCode < 300);
    }

    private void setCurrentActivity(@Nullable Activity activity) {
        if (activity == null) {return;}
        this.currentActivity = new WeakReference<Activity>(activity);
    }

    public AnalyticsModule getAnalyticsModule() {
        return this.analyticsModule;
    }

    @Nullable
    public GamebaseContact getContact() {
        return this.contact;
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return this.internalReport;
    }

    public Activity getCurrentActivity(){
        if (this.currentActivity != null) {
            return this.currentActivity.get();
        }
        return null;
    }

    public GamebaseToastIap getToastIap() {
        return this.toastIap;
    }

    /** initializeModules2's internal report part, for the modules this scaffold holds. */
    @Nullable
    private GamebaseException initializeModules2(@NonNull final Activity activity, @NonNull final GamebaseConfiguration gamebaseConfiguration) {
        internalReport = new GamebaseInternalReport(
                activity.getApplicationContext(),
                getLaunchingStability(LaunchingModule.getInstance()),
                gamebaseConfiguration.getZoneType(),
                LaunchingModule.getInstance().getLaunchingInfo().getAppTypeCode());

        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(this.internalReport);
        ReportManager.getInstance().addListener(this.internalReport);
        this.auth.addAuthListener(this.internalReport);
        CoreDataModule.getInstance().addListener(this.internalReport);

        LaunchingModule.getInstance().addListener(this.internalReport);

        return null;
    }

    @Nullable
    private LaunchingStability getLaunchingStability(@Nullable final LaunchingModule launching) {
        final LaunchingTcgbClient tcgbClient = getLaunchingClient(launching);
        if (tcgbClient == null) {
            return null;
        }
        return tcgbClient.getStability();
    }

    @Nullable
    private LaunchingTcgbClient getLaunchingClient(@Nullable final LaunchingModule launching) {
        if(launching == null) {
            return null;
        }

        final LaunchingInfo launchingInfo = launching.getLaunchingInfo();
        if (launchingInfo == null) {
            return null;
        }

        return launchingInfo.getTcgbClient();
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

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        auth.onActivityResult(requestCode, resultCode, data);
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

    public static final class AuthApi {
        public static void login3(@NonNull final Activity activity, final String idPCode, @Nullable final Map<String, Object> properties, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
                 final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportLogin(idPCode, properties, exception);
                }

                return;
            }

            LaunchingModule.getInstance().requestLaunchingStatus((launchingStatus, exception) -> {
                AuthApi.continueLogin(callback, idPCode, properties, activity, launchingStatus, exception);
            });
        }

        private static void continueLogin(
                final GamebaseDataCallback<AuthToken> callback,
                final String idPCode,
                final Map<String, Object> properties,
                final Activity activity,
                final LaunchingStatus launchingStatus,
                final GamebaseException launchingException) {
            if (launchingException != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingException);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportLogin(idPCode, properties, launchingException);
                }

                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException exception = GamebaseError.newError(
                        "Launching",
                        3701,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportLogin(idPCode, properties, exception);
                }

                return;
            }

            final String idPCodeToLower = idPCode.toLowerCase();
            GamebaseCore.getInstance().auth.loginWithProviderName(
                    activity,
                    idPCodeToLower,
                    properties,
                    (authToken, authException) -> notifyLoginToken(callback, idPCode, properties, authToken, authException));
        }

        private static void notifyLoginToken(final GamebaseDataCallback<AuthToken> callback, final String idPCode, final Map<String, Object> properties, AuthToken authToken, GamebaseException authException) {
            if(callback != null) {
                callback.onCallback(authToken, authException);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportLogin(idPCode, properties, authException);
            }
        }

        static void logout3(@Nullable Activity activity, @Nullable Map<String, Object> additionalInfo, @Nullable final GamebaseInternalReport internalReport, @Nullable final GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(exception);
                }

                if (internalReport != null) {
                    internalReport.reportLogout(exception, additionalInfo);
                }

                return;
            }

            GamebaseCore.getInstance().auth.logout(activity, additionalInfo, exception -> notifyLogoutResult(callback, internalReport, additionalInfo, exception));
        }

        private static void notifyLogoutResult(final GamebaseCallback callback, final GamebaseInternalReport internalReport, final Map<String, Object> additionalInfo, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (internalReport != null) {
                internalReport.reportLogout(exception, additionalInfo);
            }
        }
    }
}
