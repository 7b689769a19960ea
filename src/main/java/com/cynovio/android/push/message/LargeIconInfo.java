package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * <p>
 * 큰 아이콘 정보. JSON 의 "url"(이미지 URL)을 읽는다.
 * </p>
 */
public class LargeIconInfo implements Parcelable {
    @Nullable
    private final String url;

    public LargeIconInfo(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public static LargeIconInfo fromJson(@Nullable JSONObject json) {
        // Only a null object gives null. An object without "url" gives an instance with a null
        // url, so callers check getUrl as well.
        if (json == null) {
            return null;
        }
        return new LargeIconInfo(json.optString("url", null));
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String toString() {
        return "LargeIconInfo{url='" + url + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string is written and one is read, so a null url comes back as null.
        dest.writeString(url);
    }

    public static final Creator<LargeIconInfo> CREATOR = new Creator<LargeIconInfo>() {
        public LargeIconInfo createFromParcel(Parcel source) {
            return new LargeIconInfo(source.readString());
        }

        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };
}
