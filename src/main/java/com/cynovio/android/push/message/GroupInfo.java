package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * <p>
 * 알림 그룹 정보. JSON 의 "key"(그룹 키)와 "description"(그룹 요약 문구)을 읽는다.
 * </p>
 */
public class GroupInfo implements Parcelable {
    @Nullable
    private final String key;
    @Nullable
    private final String description;

    public GroupInfo(@Nullable String key, @Nullable String description) {
        this.key = key;
        this.description = description;
    }

    @Nullable
    public static GroupInfo fromJson(@Nullable JSONObject json) {
        // Only a null object gives null. An empty object {} gives a GroupInfo with both fields
        // null.
        if (json == null) {
            return null;
        }
        // A missing key or description stays null rather than becoming "".
        return new GroupInfo(json.optString("key", null), json.optString("description", null));
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupInfo{key='" + key + "', description='" + description + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as key, then description, the order createFromParcel reads them.
        dest.writeString(key);
        dest.writeString(description);
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source.readString(), source.readString());
        }

        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
