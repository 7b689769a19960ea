package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * The intent that starts a WebViewActivity (or builds a popup web view): the page, its protocols
 * and how the view looks. What is not set keeps the view's default.
 */
public class WebViewIntent extends Intent {
    /**
     * setUpContent reads these keys for both this activity and the popup, so renaming one changes
     * both.
     */
    public static final String PROTOCOL_HANDLER = "webview_protocol_handler";
    public static final String URL = "webview_url";
    public static final String TITLE = "webview_title";
    public static final String MESSAGE = "webview_message";
    public static final String PAGE_TYPE_CODE = "webview_page_type_code";
    public static final String FIXED_FONT_SIZE = "webview_fixed_font_size";
    public static final String SCREEN_ORIENTATION = "webview_screen_orientation";
    public static final String NAVIGATION_BAR_COLOR = "webview_navigation_bar_color";
    public static final String NAVIGATION_BAR_HEIGHT = "webview_navigation_bar_height";
    public static final String NAVIGATION_BAR_VISIBLE = "webview_navigation_bar_visible";
    public static final String BACK_BUTTON_VISIBLE = "webview_back_button_visible";
    public static final String BACK_BUTTON_IMAGE = "webview_back_button_image";
    public static final String CLOSE_BUTTON_IMAGE = "webview_close_button_image";
    public static final String DEBUG_MODE = "webview_debug_mode";
    public static final String POPUP_CALC_RULE = "webview_popup_calc_rule";
    public static final String POPUP_WIDTH_RATIO = "webview_popup_width_ratio";
    public static final String POPUP_HEIGHT_RATIO = "webview_popup_height_ratio";
    public static final String POPUP_WIDTH_DP = "webview_popup_width_dp";
    public static final String POPUP_HEIGHT_DP = "webview_popup_height_dp";
    public static final String AUTO_CLOSE_BY_CUSTOM_SCHEME = "webview_auto_close_by_custom_scheme";

    public WebViewIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public void setProtocolHandler(WebProtocolHandler protocolHandler) {
        putExtra(PROTOCOL_HANDLER, protocolHandler);
    }

    public void setUrl(String url) {
        putExtra(URL, url);
    }

    /** The title in the navigation bar; setTitleText sets the same. */
    public void setTitle(String title) {
        putExtra(TITLE, title);
    }

    public void setTitleText(String titleText) {
        putExtra(TITLE, titleText);
    }

    /** Told (as a toast) when the back key closes the view. */
    public void setMessage(String message) {
        putExtra(MESSAGE, message);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setFixedFontSize(boolean fixedFontSize) {
        putExtra(FIXED_FONT_SIZE, fixedFontSize);
    }

    /** One of base.ScreenOrientation's values. */
    public void setScreenOrientation(int screenOrientation) {
        // Values outside those map to the unspecified orientation, left to the system.
        putExtra(SCREEN_ORIENTATION, screenOrientation);
    }

    public void setNavigationBarColor(int color) {
        // An ARGB int; without it the bar is white.
        putExtra(NAVIGATION_BAR_COLOR, color);
    }

    /** In dp; not positive keeps the layout's height. */
    public void setNavigationBarHeight(int height) {
        putExtra(NAVIGATION_BAR_HEIGHT, height);
    }

    public void setNavigationBarVisible(boolean visible) {
        // True by default; false makes the bar GONE.
        putExtra(NAVIGATION_BAR_VISIBLE, visible);
    }

    /**
     * True by default; false hides the button but keeps its space.
     */
    public void setBackButtonVisible(boolean visible) {
        putExtra(BACK_BUTTON_VISIBLE, visible);
    }

    /** 0 keeps the default image. */
    public void setBackButtonImageResource(int resourceId) {
        putExtra(BACK_BUTTON_IMAGE, resourceId);
    }

    public void setCloseButtonImageResource(int resourceId) {
        putExtra(CLOSE_BUTTON_IMAGE, resourceId);
    }

    /** Lets the page be debugged (WebView contents debugging). */
    public void setDebugMode(boolean debugMode) {
        // Debugging is switched on for every web view of the app, not just this one, and stays on.
        putExtra(DEBUG_MODE, debugMode);
    }

    /** How a popup's size is reckoned: 0 from the ratios of the screen, 1 from the sizes in dp. */
    public void setPopupCalcRule(int popupCalcRule) {
        putExtra(POPUP_CALC_RULE, popupCalcRule);
    }

    public void setPopupWidthRatio(float ratio) {
        putExtra(POPUP_WIDTH_RATIO, ratio);
    }

    public void setPopupHeightRatio(float ratio) {
        putExtra(POPUP_HEIGHT_RATIO, ratio);
    }

    public void setPopupWidthDp(int width) {
        putExtra(POPUP_WIDTH_DP, width);
    }

    public void setPopupHeightDp(int height) {
        putExtra(POPUP_HEIGHT_DP, height);
    }

    public void setAutoCloseByCustomScheme(boolean autoClose) {
        putExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, autoClose);
    }
}
