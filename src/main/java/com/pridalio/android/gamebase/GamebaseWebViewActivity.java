/*
 * Shows web content by extending the shared WebViewActivity, and sends page loads through
 * GamebaseCore.WebViewApi. The activity can also be closed from elsewhere in the app: while it
 * exists, it listens for a close broadcast and passes that broadcast's result code to
 * closeWebView. The receiver is registered in onCreate and unregistered in onDestroy, so listening
 * follows the activity's lifetime.
 */
package com.pridalio.android.gamebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * Custom WebView Activity. <br>
 * The error that occurs when loading webview can be customized. <br>
 * To use it, <br>
 * Need to include the GamebaseWebViewActivity in the application manifest file as follows:
 * <pre>{@code
 * <activity android:name="com.pridalio.android.gamebase.GamebaseWebViewActivity">
 *      ..
 * </activity>
 * }</pre>
 */
public class GamebaseWebViewActivity  extends WebViewActivity
{
    /**
     * Reads the result code from the close intent. If the extra is missing, or reading it throws,
     * -1 is passed on. The view is closed in every case, so a malformed broadcast still dismisses
     * the page.
     */
    protected final BroadcastReceiver closeWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = -1;
            try {
                resultCode = intent.getIntExtra("broadcast_close_webview_result_code", -1);
            } catch (Exception ignored) {
            }
            closeWebView(resultCode);
        }
    };

    private static void proceedSslError(final SslErrorHandler handler, DialogInterface dialog, int which) {
        if (handler != null) {
            handler.proceed();
        }
    }

    @Override
    protected void onSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        SimpleAlertDialog.show(
                GamebaseWebViewActivity.this,
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_title"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_message"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_continue_button"),
                (dialog, which) -> proceedSslError(handler, dialog, which),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_negative_button"),
                null,
                false);
    }

    @Override
    protected void loadUrl(WebView view, String url) {
        // Every URL load goes through GamebaseCore.WebViewApi instead of calling the WebView
        // directly.
        GamebaseCore.WebViewApi.loadUrl(view, url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate, so a close broadcast sent while the base class sets up
        // is already caught. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this,
                closeWebViewReceiver,
                new IntentFilter("broadcast_receiver_intent_filter_close_webview"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered. Catching the exception
            // keeps that from skipping super.onDestroy.
            unregisterReceiver(closeWebViewReceiver);
        } catch (Exception ignored) {

        }

        super.onDestroy();
    }

}
