package com.cynovio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 수신된 푸시 메시지.<BR>
 * 데이터의 "title", "body" 외에 "messageId"(메시지 ID, 없으면 새로 만든다), "richMessage"({@link RichMessage} JSON),
 * "badge"(배지 수), "sound"(res/raw 의 사운드 이름), "clickUrl"(알림 클릭 시 열 URL),
 * "messageDeliveryReceiptData"(애널리틱스 수신 확인 JSON 객체, 있을 때만 애널리틱스 이벤트를 보낸다)를 읽는다.
 * 데이터 전체는 extras 로 전달된다.
 * </p>
 */
public class CynoVioPushMessage implements Parcelable {
    @NonNull
    private final String pushType;
    @NonNull
    private final String id;
    @Nullable
    private final String title;
    @Nullable
    private final String body;
    @NonNull
    private final Map<String, String> extras;
    @Nullable
    private final RichMessage richMessage;
    private final int badgeCount;
    @Nullable
    private final String soundName;
    @Nullable
    private final String url;
    @Nullable
    private final String receiptData;

    public CynoVioPushMessage(@NonNull Context context, @NonNull String pushType, @Nullable String title,
                              @Nullable String body, @NonNull Map<String, String> data) {
        this.pushType = pushType;
        this.title = title;
        this.body = body;
        // extras is a copy, so later changes to data do not reach it, and changes made through
        // getExtras do not reach data.
        this.extras = new HashMap<>(data);
        String messageId = data.get("messageId");
        // Without "messageId", each construction gets a new random id. The parcel carries the id,
        // so a parceled copy keeps it.
        this.id = messageId != null ? messageId : UUID.randomUUID().toString();
        this.richMessage = RichMessage.fromJson(parseObject(data.get("richMessage")));
        int badge = 0;
        try {
            // A missing badge becomes "null" through String.valueOf and fails to parse, as do
            // "3.5" and "abc". All of these give 0, while "7" gives 7.
            badge = Integer.parseInt(String.valueOf(data.get("badge")));
        } catch (NumberFormatException ignored) {
        }
        this.badgeCount = badge;
        this.soundName = data.get("sound");
        this.url = data.get("clickUrl");
        // Receipt data that is not a JSON object is dropped, since the analytics event embeds it as one.
        this.receiptData = parseObject(data.get("messageDeliveryReceiptData")) != null ? data.get("messageDeliveryReceiptData") : null;
    }

    @Nullable
    private static JSONObject parseObject(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    /**
     * 수신된 데이터 전체. 변경할 수 있다.
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @Nullable
    public String getSoundName() {
        return soundName;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * 애널리틱스 수신 확인 데이터 (JSON 객체 문자열), 없으면 null.
     */
    @Nullable
    public String getReceiptData() {
        return receiptData;
    }

    /**
     * True only when "messageDeliveryReceiptData" parsed as a JSON object.
     */
    public boolean isAnalyticsEnabled() {
        return receiptData != null;
    }

    @NonNull
    @Override
    public String toString() {
        return "CynoVioPushMessage{id='" + id + "', pushType='" + pushType + "', title='" + title + "', body='" + body
                + "', extras=" + extras + ", richMessage=" + richMessage + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushType);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeMap(extras);
        dest.writeParcelable(richMessage, flags);
        dest.writeInt(badgeCount);
        dest.writeString(soundName);
        dest.writeString(url);
        dest.writeString(receiptData);
    }

    protected CynoVioPushMessage(Parcel parcel) {
        pushType = parcel.readString();
        id = parcel.readString();
        title = parcel.readString();
        body = parcel.readString();
        extras = new HashMap<>();
        // extras is rebuilt as a new HashMap, and the String class loader serves its String keys
        // and values.
        parcel.readMap(extras, String.class.getClassLoader());
        // richMessage may come back null, the same as when it was written.
        richMessage = parcel.readParcelable(RichMessage.class.getClassLoader());
        badgeCount = parcel.readInt();
        soundName = parcel.readString();
        url = parcel.readString();
        receiptData = parcel.readString();
    }

    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        public CynoVioPushMessage createFromParcel(Parcel source) {
            return new CynoVioPushMessage(source);
        }

        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
