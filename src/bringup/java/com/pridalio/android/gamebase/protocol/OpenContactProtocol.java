package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

/**
 * Bring-up scaffold (see README): gamebase://opencontact needs a short-term ticket (auth) and the
 * contact module, neither of which is in the build; until then the url is only logged. Deleted when
 * the real OpenContactProtocol.kt is in the build.
 */
public class OpenContactProtocol implements CustomSchemeProtocol {
    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String scheme) {
        Logger.w("OpenContactProtocol", "opencontact waits for the contact module: " + scheme);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<OpenContactProtocol> CREATOR = new Creator<OpenContactProtocol>() {
        @Override
        public OpenContactProtocol createFromParcel(Parcel source) {
            return new OpenContactProtocol();
        }

        @Override
        public OpenContactProtocol[] newArray(int size) {
            return new OpenContactProtocol[size];
        }
    };
}
