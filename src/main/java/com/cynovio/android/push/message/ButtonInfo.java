package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * <p>
 * 알림 버튼 정보. JSON 의 "name"(버튼 이름), "type"({@link com.cynovio.android.push.listener.PushAction.ActionType} 이름),
 * "link"(OPEN_URL 버튼이 여는 URL)를 읽는다.
 * </p>
 */
public class ButtonInfo implements Parcelable {
    @NonNull
    private final String name;
    @Nullable
    private final String type;
    @Nullable
    private final String link;

    public ButtonInfo(@NonNull String name, @Nullable String type, @Nullable String link) {
        this.name = name;
        this.type = type;
        this.link = link;
    }

    /**
     * 이름이 없는 버튼은 null 이다.
     */
    @Nullable
    public static ButtonInfo fromJson(@Nullable JSONObject json) {
        // optString gives "" for a missing name, so a missing name and an empty name both give
        // null.
        if (json == null || json.optString("name").isEmpty()) {
            return null;
        }
        // Unlike name, type and link stay null when they are missing.
        return new ButtonInfo(json.optString("name"), json.optString("type", null), json.optString("link", null));
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    @NonNull
    @Override
    public String toString() {
        return "ButtonInfo{name='" + name + "', type='" + type + "', link='" + link + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order name, type, link, which createFromParcel must read back in the same
        // order.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(link);
    }

    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        public ButtonInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three reads come back as name, type,
            // link.
            return new ButtonInfo(source.readString(), source.readString(), source.readString());
        }

        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
