package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The custom scheme protocols of one web view, by scheme and host. A protocol set with an empty
 * host takes every url of its scheme that has no protocol of its own host.
 */
public class WebProtocolHandler implements Parcelable {
    private final Map<String, CustomSchemeProtocol> protocols = new HashMap<>();

    public WebProtocolHandler() {
    }

    private static String key(String scheme, String host) {
        return (scheme + "://" + (host == null ? "" : host)).toLowerCase(Locale.ROOT);
    }

    /**
     * A second protocol for the same scheme and host replaces the first.
     */
    public void setProtocol(String scheme, String host, CustomSchemeProtocol protocol) {
        protocols.put(key(scheme, host), protocol);
    }

    /**
     * Hands the url to the protocol of its scheme and host.
     *
     * @return true when a protocol took the url.
     */
    public boolean handle(Activity activity, WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The exact scheme and host are tried first; the scheme's empty-host entry is only the
        // fallback.
        CustomSchemeProtocol protocol = protocols.get(key(uri.getScheme(), uri.getHost()));
        if (protocol == null) {
            protocol = protocols.get(key(uri.getScheme(), ""));
        }
        if (protocol == null) {
            return false;
        }
        Logger.d("WebProtocolHandler", "handle(" + url + ")");
        return protocol.shouldHandleCustomScheme(activity, view, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first: CREATOR reads exactly that many key and protocol pairs back.
        dest.writeInt(protocols.size());
        for (Map.Entry<String, CustomSchemeProtocol> entry : protocols.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Creator<WebProtocolHandler> CREATOR = new Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            WebProtocolHandler handler = new WebProtocolHandler();
            for (int count = source.readInt(); count > 0; count--) {
                String key = source.readString();
                // Keys were written already lower-cased, so they go straight into the map without
                // key().
                handler.protocols.put(key, source.readParcelable(WebProtocolHandler.class.getClassLoader()));
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
