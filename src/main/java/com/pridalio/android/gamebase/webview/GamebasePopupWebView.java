package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import java.util.List;
import java.util.Locale;

/**
 * The POPUP style web view: the page of a WebViewIntent in a dialog over the activity, sized by the
 * intent's popup rule. It keeps its own close callback and user schemes; closing it goes through
 * Gamebase.WebView.closeWebView, which takes it off WebViewManager's stack and calls close().
 */
public final class GamebasePopupWebView {
    private static final String TAG = "GamebasePopupWebView";

    private final Activity activity;
    private final Dialog dialog;
    private final WebView webView;
    private final WebProtocolHandler protocolHandler;
    private final boolean autoCloseByCustomScheme;
    private final List<String> userSchemes;
    private final GamebaseDataCallback<String> schemeCallback;
    private GamebaseCallback closeCallback;

    public GamebasePopupWebView(Activity activity, WebViewIntent intent, GamebaseCallback closeCallback,
                                List<String> userSchemes, GamebaseDataCallback<String> schemeCallback) {
        this.activity = activity;
        this.closeCallback = closeCallback;
        this.userSchemes = userSchemes;
        this.schemeCallback = schemeCallback;
        // With no PROTOCOL_HANDLER extra this is null. Then handleUrl applies only the user
        // schemes and the web-url check.
        this.protocolHandler = intent.getParcelableExtra(WebViewIntent.PROTOCOL_HANDLER);
        // This defaults to true: a matched user scheme closes the popup unless the intent sets the
        // extra to false.
        this.autoCloseByCustomScheme = intent.getBooleanExtra(WebViewIntent.AUTO_CLOSE_BY_CUSTOM_SCHEME, true);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = activity.getLayoutInflater().inflate(R.layout.gamebase_webview, null);
        dialog.setContentView(root);
        // Of the two listeners after the client, the first goes back while there is history and
        // closes otherwise, and the second always closes.
        webView = WebViewActivity.setUpContent(root, intent, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }
        }, v -> goBackOrClose(), v -> Gamebase.WebView.closeWebView(activity));
        // A cancel from the dialog also goes through closeWebView, so WebViewManager's stack and
        // the close callback stay in step.
        dialog.setOnCancelListener(d -> Gamebase.WebView.closeWebView(activity));
        dialog.show();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width;
        int height;
        // Rule 1 takes dp sizes capped by the screen: 300 dp at density 3 is 900 px, cut to 720 on
        // a 720 px wide screen. Other rules scale the screen by ratios: 0.8 of 1080 is 864. A
        // missing dp extra gives -1 × density, which is negative.
        if (intent.getIntExtra(WebViewIntent.POPUP_CALC_RULE, 0) == 1) {
            width = Math.min(metrics.widthPixels, (int) (intent.getIntExtra(WebViewIntent.POPUP_WIDTH_DP, -1) * metrics.density));
            height = Math.min(metrics.heightPixels, (int) (intent.getIntExtra(WebViewIntent.POPUP_HEIGHT_DP, -1) * metrics.density));
        } else {
            width = (int) (metrics.widthPixels * intent.getFloatExtra(WebViewIntent.POPUP_WIDTH_RATIO, 1f));
            height = (int) (metrics.heightPixels * intent.getFloatExtra(WebViewIntent.POPUP_HEIGHT_RATIO, 1f));
        }
        // A zero or negative size falls back to the full screen dimension.
        dialog.getWindow().setLayout(width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels);
    }

    private void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Gamebase.WebView.closeWebView(activity);
        }
    }

    private boolean handleUrl(WebView view, String url) {
        Logger.d(TAG, "url: " + url);
        if (schemeCallback != null && userSchemes != null) {
            for (String scheme : userSchemes) {
                // Only the url is lowercased, not the schemes. The first scheme that prefixes it
                // is reported, and the loop stops.
                if (url.toLowerCase(Locale.ROOT).startsWith(scheme)) {
                    schemeCallback.onCallback(url, null);
                    // After a scheme match the url still goes on to the protocol handler and the
                    // web-url check below.
                    if (autoCloseByCustomScheme) {
                        Gamebase.WebView.closeWebView(activity);
                    }
                    break;
                }
            }
        }
        if (protocolHandler != null && protocolHandler.handle(activity, view, url)) {
            return true;
        }
        // Urls that are not web urls are kept from loading in the page.
        return !WebViewActivity.isWebUrl(url);
    }

    /** Results of what the page started (e.g. a browser); the popup itself waits for none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    /** Dismisses the popup and calls the close callback, once. */
    public void close() {
        dialog.dismiss();
        if (closeCallback != null) {
            GamebaseCallback callback = closeCallback;
            // The callback is cleared before it is called, so a close() reached from inside it
            // does not call it again.
            closeCallback = null;
            callback.onCallback(null);
        }
    }
}
