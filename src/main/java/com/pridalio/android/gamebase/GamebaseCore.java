/*
 * Coordinates SDK startup and routes public calls to the feature modules through one lazily
 * created singleton. activeApp must run first: it stores the application context and prepares
 * preferences, system info and app tracking. initialize then releases the previous modules, builds
 * new ones, waits for language setup, connects the web socket and runs launching. Only after
 * initializeModules succeeds does it mark the core initialized and answer the caller. The nested
 * Api classes read the singleton's module fields, weakly cache the caller's activity, check the
 * initialized flag and forward to a module. Many auth calls also re-query the launching status and
 * stop unless its code is 2xx, and most report their outcome to the internal report.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.ExceptionCheckKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.internal.listeners.ResultListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.TermsNullChecker;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastiap.ToastIapNullChecker;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerNullChecker;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.toastpush.ToastPushNullChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Holds every module reference as an instance field of one shared object. Each initialize call
 * that gets past the activeApp check reassigns the launching, socket, auth, analytics, core data,
 * contact and terms fields. The nested Api methods therefore read modules through getInstance on
 * every call rather than keeping their own references.
 */
public final class GamebaseCore {

    /**
     * Marks a member that needs Gamebase to be initialized.
     */
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface NeedInitialized {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * Marks a member that needs a user logged in to Gamebase.
     */
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface NeedLoggedIn {
        String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * Marks a member that stores the activity it receives as the current activity. The marked
     * methods here reach setCurrentActivity themselves on their success path, either directly or
     * through a helper such as logoutInternal or internalLogin.
     */
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface NeedActivityCache {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }

    /**
     * Weak, so caching an activity does not keep it alive after it is destroyed. It stays null
     * until the first non-null activity is passed to setCurrentActivity.
     */
    private WeakReference<Activity> currentActivity = null;
    /**
     * Computed once when the class loads, as the core count plus one; for example, 8 available
     * processors give a pool of 9 threads.
     */
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * Set to true only at the end of onLaunchingInfo, after launching and initializeModules both
     * succeed. It is reset to false when initialize is called again, so API calls are refused
     * while a re-initialization is in progress.
     */
    private boolean initialized = false;

    /**
     * Instance field initializers run before this body, so debugController and sessionState
     * already exist when sessionState is registered as a debug listener.
     */
    private GamebaseCore() {
        debugController.addListener(sessionState);
        this.language = new GamebaseLanguage();
        this.webViewManager = new WebViewManager();
    }

    private static class InstanceHolder {
        // Initialize lazily and thread-safe.
        private static final GamebaseCore instance = new GamebaseCore();
    }

    /**
     * The holder class is initialized only on the first call, and JVM class initialization builds
     * the instance exactly once even when several threads call this at the same time.
     */
    public static GamebaseCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Half-open 2xx range: 200 and 299 pass, while 199 and 300 fail. Every auth flow below uses it
     * to decide whether a launching status lets the user play.
     */
    public static boolean isSuccessStatus(final int launchingStatusCode) {
        return (200 <= launchingStatusCode && launchingStatusCode < 300);
    }

    /**
     * Shared with DebugApi and, from proceedAfterSetup on, registered as a launching listener.
     */
    @NonNull
    private final DebugController debugController = new DebugController();

    /**
     * Receives both debug-mode changes from the constructor registration and launching results
     * once proceedAfterSetup adds it.
     */
    @NonNull
    private final SessionState sessionState = new SessionState();

    /**
     * Handed to coreDataModule.initialize as the device data source.
     */
    @NonNull
    private final DeviceInfo coreDataProvider = DeviceInfo.getInstance();

    /**
     * A null activity is ignored, so the previously cached activity survives. A non-null one
     * replaces the old reference with a fresh weak reference.
     */
    private void          setCurrentActivity(@Nullable Activity activity) {
        if (activity == null) {return;}
        this.currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Assigned only in the constructor within this class. onActivityResult, loadUrl and
     * attachActivity still check it for null before use.
     */
    @Nullable
    private WebViewManager webViewManager;

    /**
     * Created in the constructor. initialize sets it up asynchronously, and launching only starts
     * from its completion callback.
     */
    @NonNull
    private final GamebaseLanguage language;


    /**
     * The launching, socket, auth and core data fields come from their own singletons in
     * initModules. Contact, terms and analytics are constructed fresh there on every initialize
     * call.
     */
    @Nullable
    private LaunchingModule           launching;

    @Nullable
    private AuthModule auth;

    /**
     * Created in initializeModules only when serviceHub is non-null. ImageNoticeApi reports
     * NOT_INITIALIZED while it is still null.
     */
    @Nullable
    private ImageNoticeModule         imageNotice;

    @Nullable
    private GamebaseContact           contact;

    @Nullable
    private CoreDataModule            coreDataModule;

    @Nullable
    private WebSocketManager          serviceHub;

    /**
     * First assigned in initializeModules, after launching succeeds. Until then, handleInitResult
     * posts the init result through a temporary report, and the Api methods skip reporting.
     */
    @Nullable
    private GamebaseInternalReport    internalReport;

    /**
     * Built in initializeModules from launching data. releaseModules releases it, but the field
     * keeps the old object until the next successful launching replaces it.
     */
    @Nullable
    private GamebaseToastIap          toastIap;

    @Nullable
    private GamebaseToastPush         toastPush;

    @Nullable
    private AnalyticsModule           analyticsModule;

    @Nullable
    private GamebaseTerms terms;

    /**
     * Created lazily by getExecutor. releaseModules does not touch it, so it is shared across
     * re-initializations.
     */
    @Nullable
    private ScheduledExecutorService  scheduledExecutor;

    /**
     * Returns the same executor on every call after the first. The web socket manager and the core
     * data module both receive it from here.
     */
    ScheduledExecutorService getExecutor() {
        if (this.scheduledExecutor == null) {
            final int threadPoolSize = GamebaseCore.threadPoolSize;
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            this.scheduledExecutor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }

        return this.scheduledExecutor;
    }

    @Nullable
    public GamebaseContact getContact() {
        return this.contact;
    }

    @Nullable
    public AnalyticsModule getAnalyticsModule() {
        return this.analyticsModule;
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return this.internalReport;
    }

    /**
     * Returns null when no activity was ever cached or when the cached one has already been
     * garbage collected.
     */
    @Nullable
    public Activity getCurrentActivity(){
        if (this.currentActivity != null) {
            return this.currentActivity.get();
        }
        return null;
    }

    @Nullable
    public GamebaseToastIap getToastIap() {
        return this.toastIap;
    }

    /**
     * Runs only after activeApp, because initialize returns early without an app context and the
     * terms restore below reads encrypted preferences that activeApp initialized. serviceHub is
     * fetched before analytics, contact and terms because their constructors take it.
     * coreDataModule.reset clears its state before it is reused. Terms are rebuilt from the stored
     * sequence, version and payload, falling back to -1 and null when a key is absent.
     */
    private void initModules() {
        this.launching = LaunchingModule.getInstance();
        this.serviceHub = WebSocketManager.getInstance();
        this.auth = AuthModule.getInstance();
        this.analyticsModule  = new AnalyticsModule(serviceHub);
        this.coreDataModule   = CoreDataModule.getInstance();
        this.coreDataModule.reset();
        this.contact = new GamebaseContact(serviceHub);
        this.terms   = new GamebaseTerms(serviceHub, PreferencesUtil.getEncryptedInt("terms_sequence", -1), PreferencesUtil.getEncryptedString("terms_version", null), PreferencesUtil.getEncryptedString("terms_update_payload", null));
    }

    private void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Runs only after launching succeeded, since it reads launching info directly. It initializes
     * auth, analytics, core data, image notice, IAP and push in that order, returning the first
     * failing exception and null on success. A failure returns before any listener wiring at the
     * end, so the new modules stay unconnected to each other and to the internal report.
     */
    @Nullable
    private GamebaseException initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration gamebaseConfiguration) {
        Logger.d("GamebaseCore", "initializeModules()");
        // Created before any module can fail. Launching stability is read through the null-safe
        // helpers, so a missing client yields a null stability instead of an exception.
        internalReport = new GamebaseInternalReport(
                getAppContext(),
                getLaunchingStability(this.launching),
                gamebaseConfiguration.getZoneType(),
                this.launching.getLaunchingInfo().getAppTypeCode());

        // The ban popup is enabled only when both the global popup flag and the ban popup flag are
        // true. For example, enablePopup true with enableBanPopup false passes false.
        final GamebaseException authResult = this.auth.initialize(
                this.appContext,
                this.launching.isSandbox(),
                gamebaseConfiguration.getUIPopupConfiguration().enablePopup && gamebaseConfiguration.getUIPopupConfiguration().enableBanPopup);
        if (ExceptionCheckKt.isFailure(authResult)) {
            return authResult;
        }

        this.analyticsModule.initialize(gamebaseConfiguration);

        // The core data module shares the same scheduled executor as the web socket manager.
        this.coreDataModule.initialize(this.serviceHub, getExecutor(), this.coreDataProvider);

        if (this.serviceHub != null) {
            this.imageNotice = new ImageNoticeModule(this.serviceHub);
        }

        // Product ids come from the launching info's IAP map, and the store category comes from
        // the launching module's "iap" app key.
        final Map<String, String> productIdMap = this.launching.getLaunchingInfo().getIapIdMap();
        final String storeCategory = this.launching.getAppKey("iap");
        final GamebaseToastIapConfiguration gamebaseToastIapConfiguration = new GamebaseToastIapConfiguration(
                activity,
                storeCategory,
                productIdMap,
                gamebaseConfiguration.getStoreCode(),
                gamebaseConfiguration.getZoneType(),
                this.launching.isSandbox());
        this.toastIap = new GamebaseToastIap(activity, this.serviceHub, gamebaseToastIapConfiguration);

        final GamebaseException toastIapInitResult = this.toastIap.initialize();
        if (ExceptionCheckKt.isFailure(toastIapInitResult)) {
            return toastIapInitResult;
        }

        final GamebaseToastPushInitSettings gamebaseToastPushInitSettings = new GamebaseToastPushInitSettings(
                launching.getAppKey("push"),
                gamebaseConfiguration.getPushType(),
                gamebaseConfiguration.getZoneType());
        // The push type is upper-cased only for the adapter's type argument, so "fcm" becomes
        // "FCM". The init settings built above keep the original value.
        this.toastPush = new GamebaseToastPush(activity, gamebaseConfiguration.getPushType().toUpperCase(), gamebaseToastPushInitSettings);

        final GamebaseException toastPushInitResult = this.toastPush.initializePushAdapter();
        if (ExceptionCheckKt.isFailure(toastPushInitResult)) {
            return toastPushInitResult;
        }

        // Authentication
        this.auth.addAuthListener(this.launching);
        // Auth listeners are added only after every module has initialized, so a failed
        // initialization leaves auth with no listeners from this run.
        this.auth.addAuthListener(this.analyticsModule);
        this.auth.addAuthListener(this.coreDataModule);
        this.auth.addAuthListener(this.terms);
        // The cast gives the method reference its target type, so handleLoginToken is registered
        // as a TokenCallback and runs with each token auth delivers.
        this.auth.addAuthListener((TokenCallback) this::handleLoginToken);

        // Lets the IAP module follow system info changes. releaseModules removes every system info
        // listener before this is added again.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(this.toastIap);

        // Analytics receives IAP events, and this link is rebuilt on each initialization.
        this.toastIap.addListener(this.analyticsModule);

        // The internal report becomes the common sink: it is a result listener for notifyListeners
        // and a listener of system info, report manager, auth, core data, IAP, push, analytics,
        // terms and launching. All of these registrations happen last, so they exist only when
        // every initialization step succeeded.
        addListener(this.internalReport);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(this.internalReport);
        ReportManager.getInstance().addListener(this.internalReport);
        this.auth.addAuthListener(this.internalReport);
        this.coreDataModule.addListener(this.internalReport);
        this.toastIap.addListener(this.internalReport);
        this.toastPush.addListener(this.internalReport);
        this.analyticsModule.addListener(this.internalReport);
        this.terms.addListener(this.internalReport);

        this.launching.addListener(this.internalReport);

        return null;
    }

    /**
     * Returns null when the module, its launching info or its client is missing; otherwise it
     * returns the client's stability.
     */
    @Nullable
    private LaunchingStability getLaunchingStability(@Nullable final LaunchingModule launching) {
        final LaunchingTcgbClient tcgbClient = getLaunchingClient(launching);
        if (tcgbClient == null) {
            return null;
        }
        return tcgbClient.getStability();
    }

    /**
     * Walks module, launching info and client, returning null at the first missing link.
     */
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

    /**
     * Returns null under the same conditions as getLaunchingClient; otherwise it returns the
     * client's inner common indicator.
     */
    @Nullable
    private LaunchingInnerCommonIndicator getCommonIndicator(@Nullable final LaunchingModule launching) {
        final LaunchingTcgbClient tcgbClient = getLaunchingClient(launching);

        if (tcgbClient == null) {
            return null;
        }

        return tcgbClient.getInnerCommonIndicator();
    }


    /**
     * Passes the token's user id to the external SDK on each login token. Optional policies are
     * copied from the common indicator but forwarded only when its use flag is set. With no
     * indicator, only the user id is sent.
     */
    private void handleLoginToken(AuthToken token, String idpCode, String subIdpCode) {
        com.cynovio.android.CynoVioSdk.setUserId(token.getUserId());

        final List<String> optionalPolicies = new ArrayList<>();
        final LaunchingInnerCommonIndicator commonIndicator = getCommonIndicator(launching);
        if (commonIndicator != null) {
            optionalPolicies.addAll(commonIndicator.getOptionalPolicies());
            if (commonIndicator.isUseFlag()) {
                com.cynovio.android.CynoVioSdk.setOptionalPolicies(optionalPolicies);
            }
        }
    }

    /**
     * Backed by a set, so adding the same listener twice keeps one entry.
     */
    private void addListener(final ResultListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Copy-on-write: notifyListeners iterates a snapshot, so listeners added or cleared during a
     * notification do not change the loop in progress.
     */
    private CopyOnWriteArraySet<ResultListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Runs only after language initialization completes. The launching listeners are registered
     * before connecting, so they are in place when startLaunching later delivers its result. The
     * launching popup needs both the global popup flag and the launching status popup flag to be
     * true.
     */
    private void proceedAfterSetup(final GamebaseConfiguration gamebaseConfiguration, final GamebaseDataCallback<LaunchingInfo> launchingInfoCallback, final Activity activity) {
        this.language.setDisplayLanguageCode(gamebaseConfiguration.getDisplayLanguageCode());
        this.launching.initialize(
            gamebaseConfiguration.getUIPopupConfiguration().enablePopup &&
            gamebaseConfiguration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        this.launching.addListener(this.debugController);
        this.launching.addListener(this.sessionState);
        this.launching.addListener(this.language);
        this.launching.addListener(this.auth);
        this.launching.addListener(this.contact);
        this.launching.addListener(this.terms);

        // The connection result comes back asynchronously, and the whole rest of initialization
        // continues from onWebSocketReady.
        this.serviceHub.connect((webSocketInfo, webSocketException) -> GamebaseCore.this.onWebSocketReady(
                launchingInfoCallback,
                activity,
                gamebaseConfiguration,
                webSocketInfo,
                webSocketException));
    }

    /**
     * A connection error ends initialization with null launching info. On success, launching
     * starts with the same activity and forwards its result to onLaunchingInfo.
     */
    private void onWebSocketReady(
            final GamebaseDataCallback<LaunchingInfo> launchingInfoCallback,
            final Activity activity,
            final GamebaseConfiguration gamebaseConfiguration,
            final WebSocket webSocketInfo,
            final GamebaseException exception) {
        if (exception != null) {
            launchingInfoCallback.onCallback(null, exception);
            return;
        }

        this.launching.startLaunching(
                activity,
                (launchingInfo, launchingException) -> onLaunchingInfo(
                        launchingInfoCallback,
                        activity,
                        gamebaseConfiguration,
                        launchingInfo,
                        launchingException));
    }

    /**
     * On a launching error, the caller still gets whatever launching info came back, together with
     * the exception. On a module failure, the info is replaced by null. The initialized flag is
     * set before the callback, so code running inside the callback already sees the core as
     * initialized.
     */
    private void onLaunchingInfo(
            final GamebaseDataCallback<LaunchingInfo> launchingInfoCallback,
            final Activity activity,
            final GamebaseConfiguration gamebaseConfiguration,
            final LaunchingInfo launchingInfo,
            final GamebaseException exception) {
        if (exception != null) {
            launchingInfoCallback.onCallback(launchingInfo, exception);
            return;
        }

        final GamebaseException initializeException = initializeModules(activity, gamebaseConfiguration);
        if (ExceptionCheckKt.isFailure(initializeException)) {
            launchingInfoCallback.onCallback(null, initializeException);
            return;
        }

        this.initialized = true;
        launchingInfoCallback.onCallback(launchingInfo, null);
    }

    boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Forwards the result to auth, launching and the web view manager in that order, skipping any
     * that is null. Before the first initialize, only the web view manager receives it.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (this.auth != null) {
            this.auth.onActivityResult(requestCode, resultCode, data);
        }

        if (this.launching != null) {
            this.launching.onActivityResult(requestCode, resultCode, data);
        }

        if (webViewManager != null) {
            webViewManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters here. The activity is cached first, then the app context is checked, the zone
     * type is persisted, the system info is filled, the socket is prepared, old modules are
     * released and new ones are created. Only after language setup completes does the asynchronous
     * launch begin. Every outcome, including the early activeApp error, reaches the caller through
     * initializeCallback.
     */
    public void initialize(final Activity activity, final GamebaseConfiguration gamebaseConfiguration, @Nullable final GamebaseDataCallback<LaunchingInfo> launchingInfoCallback) {
        Validate.checkNotNull(activity, "activity");

        setCurrentActivity(activity);

        // Wraps the caller's callback, which may be null, so that onLaunchingFinished also posts
        // the init result to listeners or to a temporary internal report after the caller is
        // answered.
        final GamebaseDataCallback<LaunchingInfo> initializeCallback = (launchingInfo, exception) -> {
            GamebaseCore.this.onLaunchingFinished(
                    launchingInfoCallback,
                    activity,
                    gamebaseConfiguration,
                    launchingInfo,
                    exception);
        };

        // Without activeApp, preferences and system info are not ready, so initialization stops
        // here with ANDROID_ACTIVEAPP_NOT_CALLED and leaves the initialized flag unchanged.
        if (this.appContext == null) {
            final String message = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
            Logger.e("GamebaseCore", message);
            initializeCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage("GamebaseCore", GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED, message, new IllegalStateException(message)));
            return;
        }

        // The zone type is persisted once preferences exist (activeApp), before anything else can
        // fail, so it is stored even when this initialize call ends in an error.
        PreferencesUtil.putEncryptedString("init_last_user_zone_type", gamebaseConfiguration.getZoneType());

        // A repeated initialize first drops the flag, so API calls made while the new launch is in
        // progress get NOT_INITIALIZED until it succeeds again.
        if (isInitialized()) {
            Logger.w("GamebaseCore", "It has already been initialized.");
            this.initialized = false;
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: " + com.cynovio.android.CynoVioSdk.getVersion());
        GamebaseSystemInfo.getInstance().setAppId(gamebaseConfiguration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(gamebaseConfiguration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(gamebaseConfiguration.getZoneType());
        GamebaseSystemInfo.getInstance().setGameEngine(gamebaseConfiguration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(gamebaseConfiguration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(gamebaseConfiguration.getStoreCode());
        // The system info singleton receives the whole configuration in addition to the individual
        // fields set above.
        GamebaseSystemInfo.getInstance().setConfiguration(gamebaseConfiguration);

        SdkTrackerManager.getInstance().addListener(ReportManager.getInstance().getForegroundState());
        String serverUrl = gamebaseConfiguration.getServerUrl();
        // An empty or null configured URL falls back to the server URL held by the system info.
        if (Strings.isNullOrEmpty(serverUrl)) {
            serverUrl = GamebaseSystemInfo.getInstance().getServerUrl();
        }

        // The socket manager is initialized before initModules fetches its instance, and it
        // receives the shared executor.
        WebSocketManager.getInstance().initialize(serverUrl, getExecutor());

        // Releasing first clears the previous run's listeners and releases its modules, so the new
        // run does not stack duplicate registrations.
        releaseModules();
        initModules();

        final Runnable runnable = () -> GamebaseCore.this.proceedAfterSetup(
                    gamebaseConfiguration,
                    initializeCallback,
                    activity);

        // Launching starts only from this completion callback. The lambda's null return is just
        // the value the callback type requires.
        this.language.initialize(
                activity.getApplicationContext(),
                () -> {
                    runnable.run();
                    return null;
                });
    }

    /**
     * The caller hears the result first, then handleInitResult spreads it to listeners. A null
     * user callback only skips the first step.
     */
    private void onLaunchingFinished(
            final GamebaseDataCallback<LaunchingInfo> userCallback,
            final Activity activity,
            final GamebaseConfiguration gamebaseConfiguration,
            final LaunchingInfo launchingInfo,
            final GamebaseException launchingException) {
        if (userCallback != null) {
            userCallback.onCallback(launchingInfo, launchingException);
        }
        // Falls back to the activity's application context when activeApp never ran, which is the
        // path taken by the early return in initialize.
        Context appContext = this.getAppContext();
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }

        handleInitResult(appContext, gamebaseConfiguration, launchingInfo, launchingException);
    }

    /**
     * Wraps configuration, launching info and exception into one result object for every
     * registered ResultListener.
     */
    private void handleInitResult(
            @NonNull final Context context,
            @NonNull final GamebaseConfiguration gamebaseConfiguration,
            @Nullable final LaunchingInfo launchingInfo,
            @Nullable final GamebaseException launchingException) {
        final GamebaseCoreDataInitializeResult initResult = new GamebaseCoreDataInitializeResult(gamebaseConfiguration, launchingInfo, launchingException);
        notifyListeners(initResult);

        // internalReport is null only when initializeModules has never run, for example when
        // activeApp was missing or the first launch failed. A short-lived report built without
        // stability or app type then posts the result itself.
        if (this.internalReport == null) {
            new GamebaseInternalReport(context, null, gamebaseConfiguration.getZoneType(), null).post(report -> {
                report.onResult(initResult);
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    /**
     * Delivers the same result object to each listener in the snapshot.
     */
    private void notifyListeners(@NonNull final Object result) {
        for (final ResultListener listener : this.listeners) {
            listener.onResult(result);
        }
    }

    /**
     * Static pass-throughs to the logger null checker. logMessage passes null fields, while
     * logMessageWithFields passes the caller's map unchanged.
     */
    public static final class LoggerApi {

        public static void initializeLogger(final Context context, final LoggerConfiguration loggerConfiguration) {
            ToastLoggerNullChecker.initialize(context, loggerConfiguration);
        }

        public static void logMessage(@NonNull final com.cynovio.android.logger.LogLevel level, final String message) {
            ToastLoggerNullChecker.log(level, message, null);
        }

        public static void logMessageWithFields(@NonNull final com.cynovio.android.logger.LogLevel level, final String message, final Map<String, String> fields) {
            ToastLoggerNullChecker.log(level, message, fields);
        }

        public static void logFormatted(@NonNull final com.cynovio.android.logger.LogLevel level, final String format, final Object... args) {
            ToastLoggerNullChecker.logFormatted(level, format, args);
        }

        static void setLoggerListener(final LoggerListener loggerListener) {
            ToastLoggerNullChecker.setLoggerListener(loggerListener);
        }

        static void setLogField(final String fieldName, final Object value) {
            ToastLoggerNullChecker.setUserField(fieldName, value);
        }

    }

    /**
     * Can be called more than once: once an app context exists, later calls only log and return.
     * The context is assigned last, so an exception from any earlier step leaves it null and a
     * later call retries the whole setup. The cast assumes the application context is an
     * Application.
     */
    void activeApp(final Context appContext) {
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        Validate.checkNotNull(appContext, "newContext");

        final Context activeAppContext = appContext.getApplicationContext();
        Validate.checkNotNull(activeAppContext, "applicationContext");

        if (this.getAppContext() != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        Validate.checkInternetPermission(activeAppContext, false);
        GamebaseSystemInfo.getInstance().initialize(activeAppContext, this.language);
        PreferencesUtil.initialize(activeAppContext);
        SdkTrackerManager.getInstance().startTracking((Application) activeAppContext);
        AppStateTracker.getInstance().start(activeAppContext);
        this.appContext = activeAppContext;
    }

    /**
     * Null until activeApp completes. initialize and onLaunchingFinished both read it to decide
     * their path.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Assigned only at the end of activeApp.
     */
    private Context appContext;

    /**
     * Each guard reports through closeCallback when one is given and otherwise returns silently.
     * The checks run in order: the initialized flag, then the image notice module, then the
     * activity. The activity is cached only after all three pass.
     */
    public static class ImageNoticeApi {
        @NeedActivityCache
        @NeedInitialized
        static void showImageNotice(@Nullable Activity activity, @Nullable ImageNoticeConfiguration imageNoticeConfiguration, @Nullable GamebaseCallback closeCallback, @Nullable GamebaseDataCallback<String> eventCallback) {

            if (!Gamebase.isInitialized()) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            if (GamebaseCore.getInstance().imageNotice == null) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().imageNotice' is null"));
                }
                return;
            }

            if (activity == null) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.INVALID_PARAMETER, "activity is null"));
                }
                return;
            }

            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().imageNotice.requestImageNoticeInfo(activity, imageNoticeConfiguration, closeCallback, eventCallback);
        }

        /**
         * Without an image notice module, nothing is closed; the missing module is sent to the
         * internal report and logged instead.
         */
        @NeedActivityCache
        static void closeImageNotice(@NonNull Activity activity) {
            if (GamebaseCore.getInstance().imageNotice == null) {
                GamebaseInternalReportKt.sendInternalReport("closeImageNotices", "'GamebaseCore.getInstance().imageNotice' is null", null, null);
                Logger.w("GamebaseCore", "'GamebaseCore.getInstance().imageNotice' is null");
                return;
            }
            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().imageNotice.close(activity);
        }
    }

    /**
     * A null configuration is replaced by a default one built with the builder. The listener is
     * called once the contact screen is closed, with the exception or null.
     */
    public static class ContactApi {
        @NeedActivityCache
        @NeedInitialized
        static void showContact(@NonNull final Activity activity, @Nullable final ContactConfiguration configuration, @Nullable final GamebaseCallback listener) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                if (listener != null) {
                    listener.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first."));
                }
                return;
            }

            if (GamebaseCore.getInstance().contact == null) {
                Logger.w("GamebaseCore", "'GamebaseCore.getInstance().contact' is null");
                if (listener != null) {
                    listener.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null"));
                }
                return;
            }

            GamebaseCore.getInstance().setCurrentActivity(activity);
            final ContactConfiguration configurationToUse =
                    configuration == null ? ContactConfiguration.newBuilder().build() : configuration;
            GamebaseCore.getInstance().contact.openContact(activity, configurationToUse,  exception -> notifyContactClosed(listener, exception));
        }

        private static void notifyContactClosed(final GamebaseCallback listener, GamebaseException exception) {
            if(listener != null) {
                listener.onCallback(exception);
            }
        }

        /**
         * Needs no activity and does not cache one. It requests the contact URL and passes the URL
         * and exception to the listener.
         */
        @NeedInitialized
        static void startContactEvents(@Nullable final ContactConfiguration configuration, @Nullable final GamebaseDataCallback<String> listener) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                if (listener != null) {
                    listener.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first."));
                }
                return;
            }

            if (GamebaseCore.getInstance().contact == null) {
                Logger.w("GamebaseCore", "'GamebaseCore.getInstance().contact' is null");
                if (listener != null) {
                    listener.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null"));
                }
                return;
            }

            final ContactConfiguration configurationToUse =
                    configuration == null ? ContactConfiguration.newBuilder().build() : configuration;
            GamebaseCore.getInstance().contact.requestContactURL(configurationToUse, (url, exception) -> notifyContactEvent(listener, url, exception));
        }

        /**
         * Uses the raw callback type, so the URL string is passed through without a type argument.
         */
        private static void notifyContactEvent(final GamebaseDataCallback listener, String url, GamebaseException exception) {
            if(listener != null) {
                listener.onCallback(url, exception);
            }
        }
    }

    /**
     * Reads and writes the shared debug controller, whose mode changes also reach sessionState
     * through the constructor registration.
     */
    public static final class DebugApi {
        static void setDebugMode(final boolean useDebug) {
            GamebaseCore.getInstance().debugController.setDebugMode(useDebug);
        }

        public static boolean isDebugMode() {
            return GamebaseCore.getInstance().debugController.isDebugMode();
        }
    }

    /**
     * openWebView and openWebViewWithOptions cache the activity and call the manager directly.
     * loadUrl and attachActivity return early when the manager is null.
     */
    public static class WebViewApi {
        @NeedActivityCache
        public static void openWebView(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            GamebaseCore.getInstance().webViewManager.openBrowser(activity, url);
        }

        @NeedActivityCache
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

        /**
         * Hands the web view and URL to the manager's scheme handling. Without a manager, the URL
         * is silently ignored.
         */
        public static void loadUrl(WebView webView, String url) {
            if (GamebaseCore.getInstance().webViewManager == null) {
                return;
            }

            GamebaseCore.getInstance().webViewManager.processUserSchemeEvent(webView, url);
        }

        // 캐시된 activity 를 새로 열린 activity 로 업데이트합니다.
        @NeedActivityCache
        public static void attachActivity(@NonNull Activity activity) {
            // The activity is cached even when there is no web view manager, and only then is any
            // open web view closed.
            GamebaseCore.getInstance().setCurrentActivity(activity);

            if (GamebaseCore.getInstance().webViewManager == null) {
                return;
            }

            GamebaseCore.getInstance().webViewManager.closeWebView(activity);
        }
    }

    /**
     * Each method caches the activity and then lets TermsNullChecker decide, from the initialized
     * flag and the terms module it receives, whether to forward the call or answer the callback
     * itself.
     */
    static class TermsApi {
        @NeedActivityCache
        @NeedInitialized
        static void queryTerms(@NonNull Activity activity, @Nullable final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            TermsNullChecker.queryTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        static void showTerms(@NonNull Activity activity, @Nullable GamebaseTermsConfiguration configuration, @Nullable final GamebaseDataCallback<GamebaseDataContainer> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            TermsNullChecker.showTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, activity, configuration, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        static void updateTerms(@NonNull Activity activity, @NonNull GamebaseUpdateTermsConfiguration configuration, @Nullable final GamebaseCallback callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            TermsNullChecker.updateTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, configuration, callback);
        }

        /**
         * Returns whatever TermsNullChecker.hasAgreedTerms reports for the current terms module.
         */
        static boolean isShowingTermsView() {
            return TermsNullChecker.hasAgreedTerms(GamebaseCore.getInstance().terms);
        }
    }

    /**
     * Before initialization, the data is dropped after a warning, and no callback exists to report
     * the failure.
     */
    public static class UserDataApi {
        @NeedInitialized
        static void setGameUserData(GameUserData gameUserData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            GamebaseCore.getInstance().analyticsModule.setGameUserData(gameUserData);
        }

        @NeedInitialized
        static void traceLevelUp(LevelUpData levelUpData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            GamebaseCore.getInstance().analyticsModule.setLevelUpData(levelUpData);
        }
    }

    /**
     * Every method forwards to ToastPushNullChecker with the current push module, which may still
     * be null. getNotificationOptions and isPushEnabled take a Context and do not cache an
     * activity.
     */
    public static final class PushApi {
        static GamebaseNotificationOptions getNotificationOptions(final Context context) {
            return ToastPushNullChecker.getNotificationOptions(GamebaseCore.getInstance().toastPush, context);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getPushConfiguration(final Activity activity, final GamebaseDataCallback<PushConfiguration> pushConfigCallback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastPushNullChecker.queryPush(GamebaseCore.getInstance().toastPush, activity, pushConfigCallback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void setPushConfiguration(final Activity activity, final PushConfiguration newPushConfig, final GamebaseCallback pushConfigCallback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastPushNullChecker.registerPush(GamebaseCore.getInstance().toastPush, activity, newPushConfig, pushConfigCallback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void registerPush(final Activity activity, final PushConfiguration newPushConfig, final GamebaseNotificationOptions options, final GamebaseCallback debugCallback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastPushNullChecker.registerPushWithOptions(GamebaseCore.getInstance().toastPush, activity, newPushConfig, options, debugCallback);
        }

        static void isPushEnabled(final Context context, final GamebaseDataCallback<Boolean> enabledCallback) {
            ToastPushNullChecker.queryNotificationAllowed(GamebaseCore.getInstance().toastPush, context, enabledCallback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getPushToken(final Activity activity, final GamebaseDataCallback<GamebasePushTokenInfo> tokenCallback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastPushNullChecker.queryTokenInfo(GamebaseCore.getInstance().toastPush, activity, tokenCallback);
        }
    }

    /**
     * Each previous module is released or has its listeners cleared before initModules replaces
     * the fields. Analytics and terms only lose their listeners because new instances are created
     * anyway. The shared system info and report manager registries are emptied too, so
     * initializeModules can register afresh.
     */
    private void releaseModules() {
        if (this.launching != null) {
            this.launching.release();
        }
        if (this.auth != null) {
            this.auth.release();
        }
        if (this.toastIap != null) {
            this.toastIap.release();
        }
        // Clearing the result listeners also removes the previous internal report, which is added
        // again in initializeModules.
        clearListeners();
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        ReportManager.getInstance().clearListeners();
        if (this.coreDataModule != null) {
            this.coreDataModule.release();
        }
        if (this.toastPush != null) {
            this.toastPush.release();
        }

        if (this.analyticsModule != null) {
            this.analyticsModule.clearListeners();
        }

        if (this.terms != null) {
            this.terms.clearListeners();
        }
    }

    /**
     * Most flows follow one shape. They cache the activity, fail fast with NOT_INITIALIZED,
     * re-request the launching status, and wrap a non-2xx code in AUTH_NOT_PLAYABLE. Only then do
     * they call the auth module, answer the callback and report the result.
     */
    public static final class AuthApi {
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        public static void logoutSimple(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            // The internal report is read when the call is made and passed down, so the logout
            // result is reported to that same instance.
            logoutInternal(activity, null, GamebaseCore.getInstance().internalReport, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        public static void logoutWithAdditionalInfo(@NonNull final Activity activity, @Nullable final Map<String, Object> additionalInfo, @Nullable final GamebaseCallback callback) {
            logoutInternal(activity, additionalInfo, GamebaseCore.getInstance().internalReport, callback);
        }

        /**
         * The launching status is requested again on every login rather than taken from a cache,
         * so a game that turned unplayable after initialization blocks new logins.
         */
        @NeedActivityCache
        @NeedInitialized
        public static void login(@NonNull final Activity activity, final String idPCode, @Nullable final Map<String, Object> properties, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
                 final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportLogin(idPCode, properties, exception);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> {
                AuthApi.continueLogin(callback, idPCode, properties, activity, launchingStatus, exception);
            });
        }

        /**
         * Every path answers the callback and reports the login. The provider code is lower-cased
         * only for the auth module, while the report keeps the caller's spelling; for example,
         * "Google" is sent to auth as "google" and reported as "Google".
         */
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

            // For example, a status code of 503 ends here: AUTH_NOT_PLAYABLE wraps an inner
            // exception that carries 503 and the server message.
            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException exception = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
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

        /**
         * Same launching gate as login, but the mapping key and additional info go into the
         * forced-mapping report on every path.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void addForcingMappingWithCredential(@NonNull final Activity activity, @NonNull final Map<String, Object> additionalInfo, @NonNull final String mappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithCredential(mappingKey, additionalInfo, exception);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueForcingMappingCredential(callback, mappingKey, additionalInfo, activity, launchingStatus, exception));
        }

        /**
         * The additional info becomes the provider credential only after the launching status
         * passes.
         */
        private static void continueForcingMappingCredential(final GamebaseDataCallback<AuthToken> callback, final String mappingKey, final Map<String, Object> additionalInfo, final Activity activity, final LaunchingStatus launchingStatus, final GamebaseException exception) {
            if (exception != null) {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithCredential(mappingKey, additionalInfo, exception);
                }

                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithCredential(mappingKey, additionalInfo, launchingInternalException);
                }
                return;
            }

            final AuthProviderCredential providerCredential = new AuthProviderCredential(additionalInfo);

            GamebaseCore.getInstance().auth.addMappingForciblyWithCredential(activity, providerCredential, mappingKey, (authToken, ex) -> {
                if (callback != null) {
                    callback.onCallback(authToken, ex);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithCredential(mappingKey, additionalInfo, ex);
                }
            });
        }
        /**
         * Follows the same gate as the credential variant, then asks auth for a forced mapping by
         * login with the provider name, key and info.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void addForcingMappingWithKey(@NonNull final Activity activity, @NonNull final String mapping, @NonNull final String mappingKey, @Nullable final Map<String, Object> additionalInfo, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithKey(mappingKey, mapping, additionalInfo, exception);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueAddMappingForciblyWithKey(callback, mappingKey, mapping, additionalInfo, activity, launchingStatus, exception));
        }

        /**
         * Reports the key, mapping and additional info for each outcome, including both launching
         * failures.
         */
        private static void continueAddMappingForciblyWithKey(final GamebaseDataCallback<AuthToken> callback, final String mappingKey, final String mapping, final Map<String, Object> additionalInfo, final Activity activity, final LaunchingStatus launchingStatus, final GamebaseException exception) {
            if (exception != null) {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithKey(mappingKey, mapping, additionalInfo, exception);
                }

                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithKey(mappingKey, mapping, additionalInfo, launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.addMappingForciblyWithLogin(activity, mapping, mappingKey, additionalInfo, (authToken, authException) -> notifyForcingMappingResult(callback, mappingKey, mapping, additionalInfo, authToken, authException));
        }

        private static void notifyForcingMappingResult(final GamebaseDataCallback<AuthToken> callback, final String mappingKey, final String mapping, final Map<String, Object> additionalInfo, AuthToken authToken, GamebaseException authException) {
            if(callback != null) {
                callback.onCallback(authToken, authException);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportAddMappingForciblyWithKey(mappingKey, mapping, additionalInfo, authException);
            }
        }

        /**
         * Builds a three-entry credential from the ticket: provider name, access token and an
         * already-logged-in override set to true. The result is reported as a ticket login with
         * that credential.
         */
        @NeedActivityCache
        @NeedInitialized
        public static void addMappingWithTicket(@NonNull final Activity activity, @NonNull final ForcingMappingTicket mappingTicket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            final Map<String, Object> credential = new HashMap<>();
            credential.put("provider_name", mappingTicket.idPCode);
            credential.put("gamebase_access_token", mappingTicket.accessToken);
            credential.put("ignore_already_logged_in", true);

            // Goes through internalLogin, so the launching status check applies here too.
            internalLogin(activity, credential, (authToken, exception) -> notifyMappingTicketResult(callback, credential, mappingTicket, authToken, exception));
        }

        private static void notifyMappingTicketResult(final GamebaseDataCallback<AuthToken> callback, final Map<String, Object> credential, final ForcingMappingTicket mappingTicket, AuthToken authToken, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(authToken, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportLoginWithForcingMappingTicket(credential, mappingTicket, exception);
            }
        }

        /**
         * Unlike the other mapping flows, nothing here is sent to the internal report. On success,
         * the caller's callback goes straight to auth.removeMapping.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void removeMapping(@NonNull final Activity activity, final String idPCode, @Nullable final GamebaseCallback callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(exception);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueRemoveMapping(callback, activity, idPCode, launchingStatus, exception));
        }

        private static void continueRemoveMapping(
                final GamebaseCallback callback,
                final Activity activity,
                final String idPCode,
                final LaunchingStatus launchingStatus,
                final GamebaseException launchingException) {
            if (launchingException != null) {
                if (callback != null) {
                    callback.onCallback(launchingException);
                }
                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.removeMapping(activity, idPCode, callback);
        }

        /**
         * Follows the same gate as login. Unlike login, the provider code reaches auth as given,
         * without lower-casing.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void addMapping(@NonNull final Activity activity, final String idPCode, @Nullable final Map<String, Object> properties, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMapping(idPCode, properties, exception);
                }
                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueAddMapping(
                    callback,
                    idPCode,
                    properties,
                    activity,
                    launchingStatus,
                    exception));
        }

        private static void continueAddMapping(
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
                    GamebaseCore.getInstance().internalReport.reportAddMapping(idPCode, properties, launchingException);
                }
                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMapping(idPCode, properties, launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.addMappingWithLogin(
                    activity,
                    idPCode,
                    properties,
                    (authToken, exception) -> notifyAddMappingWithProvider(callback, idPCode, properties, authToken, exception));
        }

        private static void notifyAddMappingWithProvider(final GamebaseDataCallback<AuthToken> callback, final String idPCode, final Map<String, Object> properties, AuthToken authToken, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(authToken, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportAddMapping(idPCode, properties, exception);
            }
        }

        /**
         * The credential map is wrapped into a provider credential only after the launching check.
         * The original map is what gets reported.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void addMappingWithCredential(@NonNull final Activity activity, @NonNull final Map<String, Object> credential, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingWithCredential(credential, exception);
                }
                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueAddMappingWithCredential(callback, credential, activity, launchingStatus, exception));
        }

        private static void continueAddMappingWithCredential(
                final GamebaseDataCallback<AuthToken> callback,
                final Map<String, Object> credential,
                final Activity activity,
                final LaunchingStatus launchingStatus,
                final GamebaseException exception) {
            if (exception != null) {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingWithCredential(credential, exception);
                }
                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingWithCredential(credential, launchingInternalException);
                }
                return;
            }

            final AuthProviderCredential providerCredential = new AuthProviderCredential(credential);

            GamebaseCore.getInstance().auth.addMappingWithCredential(activity, providerCredential, (authToken, ex) -> notifyAddMappingCredential(callback, credential, authToken, ex));
        }

        private static void notifyAddMappingCredential(final GamebaseDataCallback<AuthToken> callback, final Map<String, Object> credential, AuthToken authToken, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(authToken, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportAddMappingWithCredential(credential, exception);
            }
        }

        /**
         * Takes the report as a parameter so a different instance can be passed in. A null
         * activity is rejected and reported before anything is cached, even though the parameter
         * is marked NonNull.
         */
        @VisibleForTesting
        static void logoutInternal(@NonNull final Activity activity, @Nullable final Map<String, Object> additionalInfo, @Nullable final GamebaseInternalReport internalReport, @Nullable final GamebaseCallback callback) {
            if (activity == null) {
                Logger.w("GamebaseCore", "activity is null");
                final GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.INVALID_PARAMETER, "activity is null");
                if (callback != null) {
                    callback.onCallback(exception);
                }

                if (internalReport != null) {
                    internalReport.reportLogout(exception, additionalInfo);
                }

                return;
            }

            GamebaseCore.getInstance().setCurrentActivity(activity);
            logout(activity, additionalInfo, internalReport, callback);
        }

        /**
         * Does not check the activity, which may be null when called directly. It needs only the
         * initialized flag, and it skips the launching status check that login uses.
         */
        static void logout(@Nullable Activity activity, @Nullable Map<String, Object> additionalInfo, @Nullable final GamebaseInternalReport internalReport, @Nullable final GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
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

        /**
         * Returns null before initialization; otherwise it returns whatever auth has stored.
         */
        @NeedInitialized
        @Nullable
        static String getLastLoggedInProvider() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getLastLoggedInProvider();
        }

        /**
         * didReportLogin is fixed at entry: reporting happens only when a report exists and a last
         * provider is known at that moment. Unlike login, this uses the cached launching status
         * without a new request, and a null status lets the login proceed.
         */
        @NeedActivityCache
        @NeedInitialized
        static void loginForLastLoggedInProvider(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            final boolean didReportLogin = GamebaseCore.getInstance().internalReport != null
                    && !Strings.isNullOrEmpty(Gamebase.getLastLoggedInProvider());

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);

                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                if (didReportLogin) {
                    GamebaseCore.getInstance().internalReport.reportLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), GamebaseCore.getInstance().auth.getLastLoginInfo(), exception);
                }

                return;
            }

            final LaunchingStatus launchingStatus = GamebaseCore.getInstance().launching.getLaunchingStatus();
            if (launchingStatus != null && !GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }

                if (didReportLogin) {
                    GamebaseCore.getInstance().internalReport.reportLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), GamebaseCore.getInstance().auth.getLastLoginInfo(), launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.loginForLastLoggedInProvider(activity, (authToken, exception) -> notifyLastProviderLoginResult(callback, didReportLogin, authToken, exception));
        }

        /**
         * The report re-reads the last provider and login info after the login completes, so it
         * reflects the state left by this attempt.
         */
        private static void notifyLastProviderLoginResult(final GamebaseDataCallback<AuthToken> callback, final boolean didReportLogin, AuthToken authToken, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(authToken, exception);
            }

            if (didReportLogin) {
                GamebaseCore.getInstance().internalReport.reportLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), GamebaseCore.getInstance().auth.getLastLoginInfo(), exception);
            }
        }

        /**
         * A null or empty provider name returns null. Otherwise the name is lower-cased before
         * lookup, so "Facebook" and "facebook" find the same entry.
         */
        @NeedInitialized
        @NeedLoggedIn
        static String getAuthProviderAccessToken(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().auth.getProviderIDP(providerName.toLowerCase());
        }

        /**
         * Applies the same null, empty and lower-casing rules as getAuthProviderAccessToken, but
         * returns the provider profile.
         */
        @NeedInitialized
        @NeedLoggedIn
        static AuthProviderProfile getAuthProviderProfile(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().auth.getProviderProfile(providerName.toLowerCase());
        }

        /**
         * Requires only initialization, not a login.
         */
        @NeedInitialized
        static BanInfo getBanInfo() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getBanInfo();
        }

        /**
         * Only null is rejected here. An empty name is lower-cased and passed to auth unchanged.
         */
        @NeedInitialized
        @NeedLoggedIn
        static String getAuthProviderUserId(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null) {
                return null;
            }

            final String providerNameToLower = providerName.toLowerCase();

            return GamebaseCore.getInstance().auth.getProviderIdentifier(providerNameToLower);
        }

        /**
         * Returns null before initialization; otherwise it returns auth's list of mapping keys.
         */
        @NeedInitialized
        @NeedLoggedIn
        static List<String> getAuthMappingList() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getAuthMappingInfoKeyList();
        }

        /**
         * Public but still gated by the initialized flag; it returns null before initialization.
         */
        @Nullable
        @NeedInitialized
        @NeedLoggedIn
        public static String getAccessToken() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getAccessToken();
        }

        @Nullable
        @NeedInitialized
        @NeedLoggedIn
        static String getUserId() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getUserId();
        }

        /**
         * Shared by credential login and ticket mapping. It reports nothing itself, because its
         * callers report from their own callbacks. The credential is wrapped before the
         * initialization check, so a failing check still builds it.
         */
        @NeedActivityCache
        @NeedInitialized
        private static void internalLogin(@NonNull final Activity activity, @NonNull final Map<String, Object> credential, @Nullable final GamebaseDataCallback<AuthToken> loginCallback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            final AuthProviderCredential providerCredential = new AuthProviderCredential(credential);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (loginCallback != null) {
                    loginCallback.onCallback(null, exception);
                }
                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueLoginWithCredential(loginCallback, activity, providerCredential, launchingStatus, exception));
        }

        /**
         * Same launching gate as the public flows, then a credential login through auth. Only the
         * given callback is told the result.
         */
        private static void continueLoginWithCredential(
                final GamebaseDataCallback<AuthToken> loginCallback,
                final Activity activity,
                final AuthProviderCredential providerCredential,
                final LaunchingStatus launchingStatus,
                final GamebaseException exception) {
            if (exception != null) {
                if (loginCallback != null) {
                    loginCallback.onCallback(null, exception);
                }
                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (loginCallback != null) {
                    loginCallback.onCallback(null, launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.login(activity, providerCredential, (authToken, authException) -> notifyInternalLoginResult(loginCallback, authToken, authException));
        }

        private static void notifyInternalLoginResult(final GamebaseDataCallback<AuthToken> loginCallback, AuthToken authToken, GamebaseException authException) {
            if (loginCallback != null) {
                loginCallback.onCallback(authToken, authException);
            }
        }

        /**
         * No activity is involved. The outcome is reported on every path, including the
         * uninitialized one.
         */
        @NeedInitialized
        @NeedLoggedIn
        static void requestTemporaryWithdrawal(@Nullable final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportRequestTemporaryWithdrawal(exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.requestTemporaryWithdrawal((temporaryWithdrawalInfo, exception) -> notifyTemporaryWithdrawal(callback, temporaryWithdrawalInfo, exception));
        }

        private static void notifyTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback, TemporaryWithdrawalInfo temporaryWithdrawalInfo, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(temporaryWithdrawalInfo, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportRequestTemporaryWithdrawal(exception);
            }
        }

        /**
         * Mirrors requestTemporaryWithdrawal, with a result-only callback.
         */
        @NeedInitialized
        @NeedLoggedIn
        static void cancelTemporaryWithdrawal(@Nullable final GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportCancelTemporaryWithdrawal(exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.cancelTemporaryWithdrawal(exception -> notifyCancelWithdrawal(callback, exception));
        }

        private static void notifyCancelWithdrawal(final GamebaseCallback callback, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportCancelTemporaryWithdrawal(exception);
            }
        }

        /**
         * The activity null check comes before caching and before the initialization check, and
         * both failures are reported as withdraw results.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        public static void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            if (activity == null) {
                Logger.w("GamebaseCore", "activity is null");
                final GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.INVALID_PARAMETER, "activity is null");
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportWithdraw(exception);
                }

                return;
            }

            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportWithdraw(exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.withdraw(activity, exception -> notifyWithdrawResult(callback, exception));
        }

        private static void notifyWithdrawResult(final GamebaseCallback callback, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportWithdraw(exception);
            }
        }

        /**
         * Maps to auth.askTransferAccount, and reports the returned info, or null before
         * initialization.
         */
        @NeedInitialized
        @NeedLoggedIn
        static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportQueryTransferAccount(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.askTransferAccount((transferAccountInfo, exception) -> notifyTransferAccountInfo(callback, transferAccountInfo, exception));
        }

        private static void notifyTransferAccountInfo(final GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo transferAccountInfo, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportQueryTransferAccount(transferAccountInfo, exception);
            }
        }

        /**
         * Maps to auth.askTransferAccountWithToken. Reporting follows the same pattern as
         * queryTransferAccount.
         */
        @NeedInitialized
        @NeedLoggedIn
        static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportIssueTransferAccount(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.askTransferAccountWithToken((transferAccountInfo, exception) -> notifyIssueTransferAccount(callback, transferAccountInfo, exception));
        }

        private static void notifyIssueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback, TransferAccountInfo transferAccountInfo, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportIssueTransferAccount(transferAccountInfo, exception);
            }
        }

        /**
         * Requires only initialization. The renew configuration is reported together with the
         * result.
         */
        @NeedInitialized
        static void renewTransferAccount(final TransferAccountRenewConfiguration config, final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportRenewTransferAccount(config, null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.renewTransferAccount(config, (transferAccountInfo, exception) -> notifyRenewTransferAccount(callback, config, transferAccountInfo, exception));
        }

        private static void notifyRenewTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback, final TransferAccountRenewConfiguration config, TransferAccountInfo transferAccountInfo, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportRenewTransferAccount(config, transferAccountInfo, exception);
            }
        }

        /**
         * Has no launching status check and does not lower-case the provider code. The returned
         * token, or null, is included in the report.
         */
        @NeedInitialized
        static void transferAccountWithIdP(final String idPCode, final String transferKey, final GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportTransferAccountWithIdPLogin(idPCode, null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.transferAccountWithIdPLogin(idPCode, transferKey, (authToken, exception) -> notifyTransferAccountWithIdP(callback, idPCode, authToken, exception));
        }

        private static void notifyTransferAccountWithIdP(final GamebaseDataCallback<AuthToken> callback, final String idPCode, AuthToken authToken, GamebaseException exception) {
            if (callback != null) {
                callback.onCallback(authToken, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportTransferAccountWithIdPLogin(idPCode, authToken, exception);
            }
        }

        /**
         * Uses a ticket instead of a credential or key, and the ticket itself is what gets
         * reported on every path.
         */
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        /* package */static void addMappingForcibly(@NonNull final Activity activity, @NonNull final ForcingMappingTicket mappingTicket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                final GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForcibly(mappingTicket, exception);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestLaunchingStatus((launchingStatus, exception) -> continueAddMappingForcibly(callback, mappingTicket, activity, launchingStatus, exception));
        }

        private static void continueAddMappingForcibly(
                final GamebaseDataCallback<AuthToken> callback,
                final ForcingMappingTicket mappingTicket,
                final Activity activity,
                final LaunchingStatus launchingStatus,
                final GamebaseException launchingException) {
            if (launchingException != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingException);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForcibly(mappingTicket, launchingException);
                }
                return;
            }

            if (!GamebaseCore.isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException launchingInternalException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingInternalException);
                }
                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportAddMappingForcibly(mappingTicket, launchingInternalException);
                }
                return;
            }

            GamebaseCore.getInstance().auth.addMappingForciblyWithTicket(activity, mappingTicket, (authToken, mappingException) -> notifyMappingForcibly(callback, mappingTicket, authToken, mappingException));
        }

        private static void notifyMappingForcibly(final GamebaseDataCallback<AuthToken> callback, final ForcingMappingTicket mappingTicket, AuthToken authToken, GamebaseException mappingException) {
            if (callback != null) {
                callback.onCallback(authToken, mappingException);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportAddMappingForcibly(mappingTicket, mappingException);
            }
        }

        /**
         * Goes through internalLogin, including its launching check and activity caching, and
         * reports the outcome with the original credential map.
         */
        public static void loginWithCredential(@NonNull final Activity activity, @NonNull final Map<String, Object> credential, @Nullable final GamebaseDataCallback<AuthToken> loginCallback) {
            internalLogin(
                    activity,
                    credential,
                    (authToken, exception) -> notifyCredentialLoginResult(loginCallback, credential, authToken, exception));
        }

        private static void notifyCredentialLoginResult(final GamebaseDataCallback<AuthToken> loginCallback, final Map<String, Object> credential, AuthToken authToken, GamebaseException exception) {
            if(loginCallback != null) {
                loginCallback.onCallback(authToken, exception);
            }
            if (GamebaseCore.getInstance().internalReport != null) {
                GamebaseCore.getInstance().internalReport.reportLoginWithCredential(credential, exception);
            }
        }
    }

    /**
     * Each method caches the activity and forwards to ToastIapNullChecker with the current IAP
     * module, which may still be null or belong to the previous run. purchaseItem is
     * purchaseItemWithPayload with a null payload.
     */
    public static final class IapApi {
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getPurchasableReceipts(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.getPurchasableReceipts(GamebaseCore.getInstance().toastIap, activity, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getPurchasableReceipt(final Activity activity, final long iapSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.getPurchasableReceipt(GamebaseCore.getInstance().toastIap, activity, iapSeq, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void purchaseItem(final Activity activity, final String inAppProductSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.purchase(GamebaseCore.getInstance().toastIap, activity, inAppProductSeq, null, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void purchaseItemWithPayload(final Activity activity, final String inAppProductSeq, final String payload, final GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.purchase(GamebaseCore.getInstance().toastIap, activity, inAppProductSeq, payload, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getPurchasableItems(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.getPurchasableItems(GamebaseCore.getInstance().toastIap, activity, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getUnfinishedReceipts(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.getUnfinishedReceipts(GamebaseCore.getInstance().toastIap, activity, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void getActiveItems(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.getActiveItems(GamebaseCore.getInstance().toastIap, activity, callback);
        }

        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        static void retryTransaction(final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseCore.getInstance().setCurrentActivity(activity);
            ToastIapNullChecker.retryTransaction(GamebaseCore.getInstance().toastIap, activity, callback);
        }

    }

    /**
     * Before initialization, a language change is dropped with a warning and a read returns null.
     * initialize instead applies the configuration's display language in proceedAfterSetup.
     */
    public static class LanguageApi {
        public static void setDisplayLanguageCode(String languageCode) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            GamebaseCore.getInstance().language.setDisplayLanguageCode(languageCode);
        }

        @Nullable
        public static String getDisplayLanguageCode() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().language.getDisplayLanguageCode();
        }
    }
}
