package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.ScreenOrientation;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * Shows the page of a WebViewIntent under a navigation bar (back, title, close). The page's custom
 * scheme urls go to the intent's protocols; the result is RESULT_OK when the view is closed.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private WebProtocolHandler protocolHandler;

    /**
     * Lays the web view content out in root (the R.layout.gamebase_webview views) as the intent
     * says, and starts loading its page. Shared with the popup web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView setUpContent(View root, Intent intent, WebViewClient client,
                                       View.OnClickListener onBack, View.OnClickListener onClose) {
        View navigationBar = root.findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(intent.getBooleanExtra(WebViewIntent.NAVIGATION_BAR_VISIBLE, true) ? View.VISIBLE : View.GONE);
        navigationBar.setBackgroundColor(intent.getIntExtra(WebViewIntent.NAVIGATION_BAR_COLOR, Color.WHITE));
        // The default is -1, and anything not above 0 keeps the layout's height. Example: 48
        // becomes 48 dp in pixels, 144 at density 3.
        int height = intent.getIntExtra(WebViewIntent.NAVIGATION_BAR_HEIGHT, -1);
        if (height > 0) {
            navigationBar.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height, root.getResources().getDisplayMetrics());
        }
        ((TextView) root.findViewById(R.id.title_view)).setText(intent.getStringExtra(WebViewIntent.TITLE));

        ImageButton backButton = root.findViewById(R.id.back_button);
        // INVISIBLE, not GONE: the hidden button still takes its space in the bar.
        backButton.setVisibility(intent.getBooleanExtra(WebViewIntent.BACK_BUTTON_VISIBLE, true) ? View.VISIBLE : View.INVISIBLE);
        int backImage = intent.getIntExtra(WebViewIntent.BACK_BUTTON_IMAGE, 0);
        if (backImage != 0) {
            backButton.setImageResource(backImage);
        }
        backButton.setOnClickListener(onBack);
        ImageButton closeButton = root.findViewById(R.id.close_button);
        int closeImage = intent.getIntExtra(WebViewIntent.CLOSE_BUTTON_IMAGE, 0);
        if (closeImage != 0) {
            closeButton.setImageResource(closeImage);
        }
        closeButton.setOnClickListener(onClose);

        WebView webView = root.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (intent.getBooleanExtra(WebViewIntent.FIXED_FONT_SIZE, false)) {
            // Text zoom 100 stops the system font size setting from scaling the page.
            webView.getSettings().setTextZoom(100);
        }
        if (intent.getBooleanExtra(WebViewIntent.DEBUG_MODE, false)) {
            // This switch is static, so it applies to every web view in the process, and nothing
            // here turns it off again.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(client);
        // Loading starts only after the client is set, so the first page's redirects already pass
        // through it.
        webView.loadUrl(intent.getStringExtra(WebViewIntent.URL));
        return webView;
    }

    /** Whether the web view loads the url itself; other schemes are only handed on. */
    public static boolean isWebUrl(String url) {
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        // Only these schemes fall through to the web view. handleUrl overrides every other url, so
        // one that no protocol takes is neither loaded nor handled.
        return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("data:") || lower.startsWith("javascript:");
    }

    private static int toActivityOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ScreenOrientation.PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case ScreenOrientation.LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case ScreenOrientation.LANDSCAPE_REVERSE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case ScreenOrientation.LANDSCAPE_SENSOR:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case ScreenOrientation.FULL_SENSOR:
                return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            // UNSPECIFIED and any unknown value leave the orientation to the system.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(toActivityOrientation(intent.getIntExtra(WebViewIntent.SCREEN_ORIENTATION, ScreenOrientation.UNSPECIFIED)));
        setContentView(R.layout.gamebase_webview);
        // Null when the intent carries no handler; handleUrl then decides by isWebUrl alone.
        protocolHandler = intent.getParcelableExtra(WebViewIntent.PROTOCOL_HANDLER);
        webView = setUpContent(findViewById(android.R.id.content), intent, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Routed through a method so a subclass can decide; the default cancels.
                WebViewActivity.this.onSslError(view, handler, error);
            }
        }, v -> onBackPressed(), v -> closeWebView(RESULT_OK));
    }

    private boolean handleUrl(WebView view, String url) {
        Logger.d(TAG, "url: " + url);
        // Called first, so subclasses see every url, including those a protocol then takes.
        loadUrl(view, url);
        // true stops the web view from loading the url. A protocol that takes it wins; otherwise
        // web schemes load and the rest are stopped.
        if (protocolHandler != null && protocolHandler.handle(this, view, url)) {
            return true;
        }
        return !isWebUrl(url);
    }

    /** The page's certificate is not trusted: the load is cancelled unless a subclass asks. */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /** Each url the page goes to, before the protocols take theirs; for subclasses to watch. */
    protected void loadUrl(WebView view, String url) {
    }

    /**
     * setResult must come before finish for the caller to receive this code.
     */
    public void closeWebView(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the view only at its start.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // The message shows only when back closes the view, never on the close button.
        String message = getIntent().getStringExtra(WebViewIntent.MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            SimpleToast.showToast(this, message, Toast.LENGTH_SHORT);
        }
        closeWebView(RESULT_OK);
    }
}
