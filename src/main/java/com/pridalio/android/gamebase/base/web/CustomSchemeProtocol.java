package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * A custom scheme URL (scheme://host...) that a web view page asks for. It travels in the web
 * view's intent, so it is Parcelable.
 */
public interface CustomSchemeProtocol extends Parcelable {
    /**
     * @return true when the url was taken care of here and the web view must not load it.
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String url);
}
