/*
 * Opens and closes Gamebase web views in two styles and reports their outcome to caller callbacks.
 * Every open pushes a WebViewEntry on webViewStack. A browser-style entry starts
 * GamebaseWebViewActivity for a result with request code 38290, while a popup-style entry also
 * pushes a GamebasePopupWebView on popupStack. Browser views are closed by broadcast, and their
 * result comes back through onActivityResult into handleClosed, which pops the entry, clears the
 * scheme state and calls the close callback once. Popup views are popped and closed directly.
 * Loaded urls that match the normalized user schemes are reported on the main thread and may close
 * the view.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;
import com.pridalio.android.gamebase.protocol.OnestoreProtocol;
import com.pridalio.android.gamebase.protocol.OpenBrowserProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.protocol.TermsCloseScheme;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

/**
 * This class has responsibility of processing WebView requests.
 */
final class WebViewManager {
    private static final String TAG = "GamebaseWebView";
    /**
     * Action of the broadcast that closeWebView sends to ask the browser-style activity to close.
     */
    public static final String CLOSE_WEBVIEW_ACTION = "broadcast_receiver_intent_filter_close_webview";
    /**
     * Extra key of that broadcast. closeWebView always puts Activity.RESULT_OK under it.
     */
    public static final String CLOSE_WEBVIEW_RESULT_CODE = "broadcast_close_webview_result_code";
    /**
     * Close callback of the open browser-style view. handleClosed calls it and then resets it to
     * null, so each callback is called at most once.
     */
    private GamebaseCallback closeCallback = null;
    /**
     * Lowercased, duplicate-free schemes of the current browser-style view. When null,
     * processUserSchemeEvent ignores every url.
     */
    private List<String> userSchemes = null;
    private GamebaseDataCallback<String> schemeCallback = null;

    /**
     * Records one opened view. Its style decides whether closing goes by broadcast (BROWSER) or
     * through popupStack (POPUP).
     */
    static class WebViewEntry {
        String url;
        GamebaseWebViewConfiguration configuration;
        int style;
    }

    /**
     * Open popup views, most recent on top. closeWebView pops this stack together with a POPUP
     * entry of webViewStack.
     */
    private Stack<GamebasePopupWebView> popupStack = new Stack<>();

    /**
     * Every open pushes one entry. Only the top entry is consulted when closing or routing
     * activity results.
     */
    private Stack<WebViewEntry> webViewStack = new Stack<>();

    /**
     * Activity used to close the view when a user scheme matches. The open calls set it, and
     * onActivityResult and closeWebView clear it, which stops auto close once the view is gone.
     */
    private Activity activity = null;

    /**
     * Copied from the configuration on each open that has one. It keeps its last value when an
     * open passes no configuration.
     */
    private boolean autoCloseByCustomScheme = true;

    /**
     * Check url is valid or not.
     *
     * @param url The url to verify it is valid or not.
     * @return If the url is null, empty or an invalid format, an exception is returned.
     * Otherwise, null is returned.
     */
    @Nullable
    private GamebaseException validateUrl(@Nullable final String url,
                                          @Nullable final GamebaseWebViewConfiguration configuration) {
        try {
            // A null url makes URI.create throw NullPointerException, and a malformed one, such as
            // a url containing a space, throws IllegalArgumentException. Both land in the catch
            // below, as does the explicit empty check.
            URI.create(url);
            if (Strings.isNullOrEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();

            final String errorMessage = (url != null) ? url : "null";
            Logger.w(TAG, "Invalid URL(" + errorMessage + ") : " + e.getMessage());

            // Invalid URI : errorMessage will be appended to the error message.
            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebView", GamebaseError.WEBVIEW_INVALID_URL, errorMessage, e);

            // The failure is also sent, with the url and configuration, to the internal report
            // when the core and its report exist.
            final GamebaseCore core = GamebaseCore.getInstance();
            if (core != null) {
                GamebaseInternalReport report = core.getInternalReport();
                if (report != null) {
                    report.reportWebViewOpen(url, configuration, exception);
                }
            }

            return exception;
        }

        return null;
    }

    /**
     * Normalize the scheme to lowercase and remove duplicates.
     *
     * @param schemes user schemes passed by the client.
     *                Null is allowed, but you can not specify the schemes if this item is null.
     * @return normalized schemes.
     */
    private List<String> normalizeSchemes(List<String> schemes) {
        List<String> result = new ArrayList<>();
        if (schemes != null) {
            Set<String> set = new HashSet<>();

            for (String scheme : schemes) {
                if (Strings.isNullOrEmpty(scheme)) continue;
                set.add(scheme.toLowerCase(Locale.ROOT));
            }

            if (set.size() > 0) {
                result.addAll(set);
            }
        }
        return result;
    }

    /**
     * Close-Postprocess.
     */
    private void handleClosed(int resultCode) {
        Logger.d(TAG, "onClosePostProcess() " + resultCode);

        // Only a browser-style entry is popped here. Popups leave the stack in closeWebView
        // instead.
        if (!webViewStack.isEmpty() && webViewStack.peek().style == GamebaseWebViewStyle.BROWSER) {
            webViewStack.pop();
        }

        // Scheme matching stops once the view is closed.
        userSchemes = null;
        schemeCallback = null;

        // Maps the result code to the callback's error. 7004 means a new browser view replaced
        // this one, 7999 is an unknown error, any other code besides RESULT_OK means the activity
        // was destroyed, and RESULT_OK is success with a null error. Example: openWebView over an
        // open browser view calls handleClosed(7004), so the earlier caller receives
        // WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE.
        if (closeCallback != null) {
            if (resultCode == 7004) {
                closeCallback.onCallback(GamebaseError.newError(TAG, GamebaseError.WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE));
            } else if (resultCode == 7999) {
                closeCallback.onCallback(GamebaseError.newError(TAG, GamebaseError.WEBVIEW_UNKNOWN_ERROR));
            } else if (resultCode != Activity.RESULT_OK) {
                closeCallback.onCallback(GamebaseError.newError(TAG, GamebaseError.ANDROID_ACTIVITY_DESTROYED));
            } else {
                closeCallback.onCallback(null);
            }
        }
        // Cleared even when no callback was set, so a later result cannot reach the same caller
        // twice.
        closeCallback = null;
    }

    /**
     * Notifies the scheme callback and closes the web view if auto close is enabled.
     *
     * @param url the matched url.
     */
    private void onUserSchemeMatched(final String url) {
        // Checked again here on the main thread because handleClosed may have cleared the callback
        // between the post and this run.
        if (schemeCallback == null) {
            return;
        }
        schemeCallback.onCallback(url, null);

        // Closing needs the stored activity. After the view was closed or its result arrived, the
        // activity is null and nothing is closed.
        if (autoCloseByCustomScheme && activity != null) {
            Gamebase.WebView.closeWebView(activity);
        }
    }

    // ---------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------

    /**
     * Close process.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result means the view has finished, so a later scheme match must not try to close it
        // through this activity.
        activity = null;

        if (!webViewStack.isEmpty()) {
            final WebViewEntry entry = webViewStack.peek();
            if (entry.style == GamebaseWebViewStyle.BROWSER) {
                // Only the result of the request code that openWebView uses closes the browser
                // entry. Other results are ignored.
                if (requestCode == 38290) {
                    handleClosed(resultCode);
                }
            } else if (entry.style == GamebaseWebViewStyle.POPUP) {
                if (!popupStack.empty()) {
                    final GamebasePopupWebView gamebasePopupWebView = popupStack.peek();
                    if (gamebasePopupWebView != null) {
                        // While a popup is on top, every activity result is forwarded to it to
                        // handle.
                        gamebasePopupWebView.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Close WebView.
     */
    public void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");

        // Cleared first so that a scheme match arriving later does not try to close the view
        // again.
        this.activity = null;

        if (!webViewStack.isEmpty()) {
            final WebViewEntry entry = webViewStack.peek();
            if (entry.style == GamebaseWebViewStyle.BROWSER) {
                // The browser-style web view activity is asked to close through a broadcast.
                Intent intent = new Intent(CLOSE_WEBVIEW_ACTION);
                intent.putExtra(CLOSE_WEBVIEW_RESULT_CODE, Activity.RESULT_OK);
                // Limiting the broadcast to this app's package keeps other apps from receiving it.
                intent.setPackage(activity.getPackageName());
                // The entry stays on the stack until the activity's result reaches
                // onActivityResult and handleClosed pops it.
                activity.sendBroadcast(intent);
            } else if (entry.style == GamebaseWebViewStyle.POPUP) {
                // A popup entry is removed at once, together with the popup view on top of
                // popupStack.
                webViewStack.pop();
                if (!popupStack.empty()) {
                    final GamebasePopupWebView gamebasePopupWebView = popupStack.pop();
                    if (gamebasePopupWebView != null) {
                        gamebasePopupWebView.close();
                    }
                }
            }
        }
    }

    /**
     * Launches a system browser with the given the URL.
     *
     * @param activity the activity instance.
     * @param url      url to launch in web browser.
     */
    public void openBrowser(@NonNull final Activity activity, @NonNull final String url) {
        // An invalid url is logged and reported inside validateUrl. There is no callback to notify
        // here.
        if (validateUrl(url, null) != null) {
            return;
        }
        if (activity == null) {
            Logger.w(TAG, "activity should not be null!");
            return;
        }

        // Stored so that a matching user scheme can later close through it.
        this.activity = activity;
        try {
            if (Uri.parse(url) != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);

            } else {
                Logger.w(TAG, String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, String.format("Exception : %s", e.getMessage()));
        }
    }

    /**
     * Opens a web view.
     *
     * @param activity       the activity instance.
     * @param authUrl        the uri to show in web view.
     * @param configuration  configuration to customize web view.
     * @param closeCallback  handler which will be called when web view is closed.
     * @param userSchemes    If a loaded url starts with one of these schemes, the schemeCallback will be called.
     * @param schemeCallback scheme callback.
     */
    public void openWebView(@NonNull Activity activity,
                            @NonNull String authUrl,
                            @Nullable GamebaseWebViewConfiguration configuration,
                            GamebaseCallback closeCallback,
                            List<String> userSchemes,
                            GamebaseDataCallback<String> schemeCallback) {

        this.activity = activity;

        // A rejected url is reported only to closeCallback. Nothing is pushed on the stacks and no
        // activity is started.
        GamebaseException exception = validateUrl(authUrl, configuration);
        if (exception != null) {
            if (closeCallback != null) {
                closeCallback.onCallback(exception);
            }
            return;
        }

        // Each open builds its own handler and attaches it to the intent. It registers the named
        // protocol objects under the "gamebase" scheme and one OnestoreProtocol under "onestore"
        // with an empty name.
        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());
        protocolHandler.setProtocol("gamebase", "openbrowser", new OpenBrowserProtocol());
        protocolHandler.setProtocol("gamebase", "termsclose", new TermsCloseScheme());
        protocolHandler.setProtocol("gamebase", "opencontact", new OpenContactProtocol());
        protocolHandler.setProtocol("onestore", "", new OnestoreProtocol());

        WebViewIntent builder = new WebViewIntent(
                activity,
                GamebaseWebViewActivity.class);

        builder.setProtocolHandler(protocolHandler);

        builder.setUrl(authUrl);
        // Without a configuration, the view opens in BROWSER style and keeps the intent's own
        // defaults.
        int style = GamebaseWebViewStyle.BROWSER;

        if (configuration != null) {
            builder.setTitleText(configuration.getTitleText());
            builder.setFixedFontSize(configuration.isFixedFontSize());
            builder.setScreenOrientation(configuration.getScreenOrientation());
            builder.setNavigationBarColor(configuration.getNavigationBarColor());
            builder.setNavigationBarHeight(configuration.getNavigationBarHeight());
            builder.setBackButtonVisible(configuration.isBackButtonVisible());
            builder.setBackButtonImageResource(configuration.getBackButtonImageResource());
            builder.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            // The debug flag is passed only when a configuration is given.
            builder.setDebugMode(Gamebase.isDebugMode());
            builder.setPopupCalcRule(configuration.getPopupCalcRule());
            builder.setPopupWidthRatio(configuration.getPopupWidthRatio());
            builder.setPopupHeightRatio(configuration.getPopupHeightRatio());
            builder.setPopupWidthDp(configuration.getPopupWidthDp());
            builder.setPopupHeightDp(configuration.getPopupHeightDp());
            builder.setNavigationBarVisible(configuration.isNavigationBarVisible());
            autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme();
            builder.setAutoCloseByCustomScheme(autoCloseByCustomScheme);
            style = configuration.getStyle();
        }

        // A browser-style web view that is still open is closed before the new one is opened.
        if (!webViewStack.isEmpty()) {
            final WebViewEntry previousEntry = webViewStack.peek();
            if (previousEntry.style == GamebaseWebViewStyle.BROWSER) {
                // closeWebView only broadcasts the close. handleClosed(7004) then pops the old
                // entry and fails the earlier caller's callback at once. The activity is restored
                // afterwards because closeWebView set it to null.
                closeWebView(activity);
                handleClosed(7004);
                this.activity = activity;

                String message = "Open new webview(" + authUrl + ") before close prev webview(" + previousEntry.url + ").";
                Logger.w(TAG, message);

                GamebaseCore core = GamebaseCore.getInstance();
                GamebaseInternalReport report = core.getInternalReport();
                if (report != null) {
                    report.reportOpenedNewBrowserBeforeClose(previousEntry.url, authUrl, previousEntry.configuration);
                }
            }
        }

        // Pushed for both styles before anything is launched, so onActivityResult and closeWebView
        // find the new style on top.
        WebViewEntry entry = new WebViewEntry();
        entry.url = authUrl;
        entry.configuration = configuration;
        entry.style = style;
        webViewStack.push(entry);

        // Only the browser style uses the manager's callback and scheme fields. A popup gets its
        // own copies and leaves those fields as they are.
        if (style == GamebaseWebViewStyle.BROWSER) {
            this.closeCallback = closeCallback;
            this.userSchemes = normalizeSchemes(userSchemes);
            this.schemeCallback = schemeCallback;
            // Request code 38290 is the one onActivityResult checks before calling handleClosed.
            activity.startActivityForResult(builder, 38290);
        } else if (style == GamebaseWebViewStyle.POPUP) {
            // The popup view receives the intent, the close callback, the normalized schemes and
            // the scheme callback. It is kept on popupStack so closeWebView and onActivityResult
            // can reach it.
            GamebasePopupWebView gamebasePopupWebView = new GamebasePopupWebView(activity, builder, closeCallback, normalizeSchemes(userSchemes), schemeCallback);
            popupStack.push(gamebasePopupWebView);
        }
    }

    /**
     * Checks whether scheme is in user scheme list or not,
     * and notifies to caller.
     *
     * @param webView the web view that loads the url.
     * @param url  scheme url.
     */
    public void processUserSchemeEvent(WebView webView, String url) {
        Logger.d(TAG, "processUserSchemeEvent : " + url);

        // Does nothing unless a browser-style view registered a scheme callback. While such a view
        // is open, userSchemes may be empty, in which case it matches nothing.
        if (schemeCallback == null || userSchemes == null || Strings.isNullOrEmpty(url)) {
            return;
        }

        for (String scheme : userSchemes) {
            if (url.toLowerCase(Locale.ROOT).startsWith(scheme.toLowerCase(Locale.ROOT))) {
                // Posted to the main looper so that the callback and any close run on the main
                // thread, whatever thread this is called from. Only the first matching scheme
                // fires, and the loop then ends.
                new Handler(Looper.getMainLooper()).post(() -> onUserSchemeMatched(url));
                return;
            }
        }
    }
}
