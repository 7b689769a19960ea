/*
 * Carries one push analytics event: app key, service zone, push type, event type, delivery receipt
 * data and a timestamp. AnalyticsEventBuilder seeds the app key and zone from PushPreferences, and
 * setMessage copies push type and receipt data from a message. build passes the builder to the
 * private constructor, which fills in the current time when no date was set. isValid decides
 * whether AnalyticsEventHelper sends the event, and toJson produces its payload. Parcelable and
 * Serializable let it cross component boundaries or be stored.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.storage.PushPreferences;
import com.cynovio.android.push.util.IsoDateUtils;
import com.cynovio.android.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애널리틱스 이벤트
 */
public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * Fixed so Java serialization does not derive an id from the class shape; stored instances
     * stay readable only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private static final String TAG = AnalyticsEvent.class.getSimpleName();

    /**
     * Android looks this field up by name when unparceling; createFromParcel delegates to the
     * protected parcel constructor.
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Parcelable.Creator() {
        public AnalyticsEvent createEvent(Parcel parcel) {
            return new AnalyticsEvent(parcel);
        }

        public AnalyticsEvent[] createEventArray(int size) {
            return new AnalyticsEvent[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createEvent(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createEventArray(size);
        }
    };

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mReceiptData;
    @NonNull
    private final String mDate;

    private AnalyticsEvent(@NonNull AnalyticsEvent.AnalyticsEventBuilder builder) {
        this.mAppKey = builder.appKey;
        // Only the zone's string value is kept, so the event holds plain strings; a null zone
        // stays null and later fails isValid.
        this.mServiceZone = builder.appConfig != null ? builder.appConfig.getValue() : null;
        this.mPushType = builder.pushType;
        this.mEventType = builder.eventType;
        this.mReceiptData = builder.receiptData;
        // A null or empty date is replaced by the current time formatted by IsoDateUtils, so mDate
        // is never null or empty after building.
        this.mDate = StringUtils.isNullOrEmpty(builder.date) ? IsoDateUtils.formatDate(new Date()) : builder.date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String toJson() throws JSONException {
        // The payload carries only the event type, the date and the receipt. The app key, zone and
        // push type are not part of the body. A null event type drops the "event" key.
        JSONObject jsonObject = new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate);

        if (mReceiptData != null) {
            // The receipt string is parsed as a JSON object, so receipt text that is not a JSON
            // object makes toJson throw JSONException.
            jsonObject.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }

        return jsonObject.toString();
    }

    /** @return 앱키 */
    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    /** @return 서비스 구역 */
    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    public boolean isOpenOrReceived() {
        // Case-sensitive exact match; "opened" is rejected.
        return mEventType != null && (mEventType.equals("OPENED") || mEventType.equals("RECEIVED"));
    }

    public boolean hasAnalyticsPushType() {
        // Only these two push types pass.
        return mPushType != null && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    public boolean isValid() {
        // Checks run in order, and only the first failing one is logged. Example: a valid key and
        // zone with event type "CLICKED" log the unknown-type message and return false without
        // checking push type or receipt.
        if (mAppKey == null || mServiceZone == null) {
            Logger2.logDebug(TAG, "CynoVioPush has never been initialized.");
            return false;
        }

        if (!isOpenOrReceived()) {
            Logger2.logDebug(TAG, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        }

        if (!hasAnalyticsPushType()) {
            Logger2.logDebug(TAG, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        }

        if (mReceiptData == null) {
            Logger2.logDebug(TAG, "Cannot find receipt data.");
            return false;
        }

        return true;
    }

    /** @return 객체 데이터를 문자열로 변환 */
    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor exactly, or the
        // fields are swapped on unparceling.
        dest.writeString(this.mAppKey);
        dest.writeString(this.mServiceZone);
        dest.writeString(this.mPushType);
        dest.writeString(this.mEventType);
        dest.writeString(this.mReceiptData);
        dest.writeString(this.mDate);
    }

    protected AnalyticsEvent(Parcel parcel) {
        this.mAppKey = parcel.readString();
        this.mServiceZone = parcel.readString();
        this.mPushType = parcel.readString();
        this.mEventType = parcel.readString();
        this.mReceiptData = parcel.readString();

        String date = parcel.readString();
        // Same empty-date rule as the builder path, so an event parceled with an empty date gets
        // the time it was unparceled.
        this.mDate = StringUtils.isNullOrEmpty(date) ? IsoDateUtils.formatDate(new Date()) : date;
    }

    public static class AnalyticsEventBuilder {
        @Nullable
        private String appKey;
        @NonNull
        private final String eventType;
        @Nullable
        private String date;
        @Nullable
        private String pushType;
        @Nullable
        private String receiptData;
        @Nullable
        private ServerZone appConfig;

        /**
         * Constructor with event type
         *
         * @param context   context
         * @param eventType 이벤트 타입
         */
        public AnalyticsEventBuilder(@NonNull Context context, @NonNull String eventType) {
            // Values are read from preferences once, at construction; setAppKey and setAppConfig
            // called later override them.
            PushPreferences preferences = PushPreferences.getInstance(context);
            this.appKey = preferences.getAppKey();
            this.appConfig = preferences.getServiceZone();
            this.eventType = eventType;
        }

        /** @return 애널리틱스 이벤트 생성 */
        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

        /**
         * 앱키 설정
         *
         * @param appKey 앱키
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 날짜 설정
         *
         * @param date 날짜
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setDate(@Nullable String date) {
            this.date = date;
            return this;
        }

        /**
         * 수신된 푸시 메시지 설정
         *
         * @param message 수신된 메시지
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setMessage(@NonNull CynoVioPushMessage message) {
            // Overwrites both pushType and receiptData. Any setPushType or setReceiptData call
            // made before this is lost, while one made after it wins.
            this.pushType = message.getPushType();
            this.receiptData = message.getReceiptData();
            return this;
        }

        /**
         * 푸시 타입 설정
         *
         * @param pushType 푸시 타입
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setPushType(@Nullable String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * 영수증 데이터 설정
         *
         * @param receiptData 영수증 데이터
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * 서버 구역 설정
         *
         * @param zone 서버 구역
         * @return 자체 참조
         */
        public AnalyticsEvent.AnalyticsEventBuilder setAppConfig(@Nullable ServerZone zone) {
            this.appConfig = zone;
            return this;
        }
    }
}
