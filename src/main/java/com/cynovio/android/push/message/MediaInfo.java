package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * <p>
 * 대표 미디어 이미지 정보. JSON 의 "url"(이미지 URL)과 "largeIconHiddenOnExpand"(펼쳤을 때 큰 아이콘을 숨길지)를 읽는다.
 * </p>
 */
public class MediaInfo implements Parcelable {
    @Nullable
    private final String url;
    private final boolean largeIconHiddenOnExpand;

    public MediaInfo(@Nullable String url, boolean largeIconHiddenOnExpand) {
        this.url = url;
        this.largeIconHiddenOnExpand = largeIconHiddenOnExpand;
    }

    @Nullable
    public static MediaInfo fromJson(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing "largeIconHiddenOnExpand" reads as false. An empty object {} gives a MediaInfo
        // with a null url.
        return new MediaInfo(json.optString("url", null), json.optBoolean("largeIconHiddenOnExpand"));
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public boolean isLargeIconHiddenOnExpand() {
        return largeIconHiddenOnExpand;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaInfo{url='" + url + "', largeIconHiddenOnExpand=" + largeIconHiddenOnExpand + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // The flag is written as 1 or 0 after the url. createFromParcel reads it back in that
        // order and treats only 1 as true.
        dest.writeInt(largeIconHiddenOnExpand ? 1 : 0);
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source.readString(), source.readInt() == 1);
        }

        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
