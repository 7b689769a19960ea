/*
 * A deprecated, immutable push analytics event record. It can be carried both as a Parcelable and
 * by Java serialization. Fields are set only by the private constructor, reached here through
 * CREATOR, so instances come from a Parcel or from deserialized bytes. Every field is a string,
 * and only the date is guaranteed non-null.
 */
package com.pridalio.android.push.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.util.IsoDateUtils;
import com.cynovio.android.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

@Deprecated
public class AnalyticsEvent implements Parcelable, Serializable {

    /**
     * Java serialization compares this value when reading. Changing it makes readObject reject
     * events written with the current value.
     */
    private static final long serialVersionUID = 5648141905575776964L;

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
    /**
     * Guaranteed non-null because the constructor substitutes the current time for a missing date.
     */
    @NonNull
    private final String mDate;

    /**
     * App Key를 반환한다.
     *
     * @return App Key
     */
    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 이벤트 기록 일시를 반환한다.
     *
     * @return 이벤트 기록 일시
     * @see Date
     */
    @NonNull
    public String getDate() {
        return mDate;
    }

    /**
     * 이벤트 타입을 반환한다.
     *
     * @return 이벤트 타입
     */
    @Nullable
    public String getEventType() {
        return mEventType;
    }

    /**
     * Push 유형을 반환한다.
     *
     * @return Push 유형
     */
    @Nullable
    public String getPushType() {
        return mPushType;
    }

    /**
     * Receipt 데이터를 반환한다.
     *
     * @return Receipt 데이터
     */
    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * Service Zone명 반환한다.
     *
     * @return Service Zone명
     */
    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    @Override
    @NonNull
    public String toString() {
        // serviceZone is printed without quotes, while the other fields are quoted.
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
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order is appKey, serviceZone, pushType, eventType, receiptData, date.
        // createEvent must read the fields back in exactly this order, or values land in the wrong
        // fields.
        parcel.writeString(mAppKey);
        parcel.writeString(mServiceZone);
        parcel.writeString(mPushType);
        parcel.writeString(mEventType);
        parcel.writeString(mReceiptData);
        parcel.writeString(mDate);
    }

    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {

        public AnalyticsEvent createEvent(final Parcel parcel) {
            // Reads in the same order as writeToParcel. Note that the constructor's parameter
            // order also has pushType before eventType.
            final String appKey = parcel.readString();
            final String serviceZone = parcel.readString();
            final String pushType = parcel.readString();
            final String eventType = parcel.readString();
            final String receiptData = parcel.readString();
            final String date = parcel.readString();

            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        public AnalyticsEvent[] newEventArray(final int size) {
            // Returns an array of the given size with every slot null, as Parcelable arrays
            // require.
            return new AnalyticsEvent[size];
        }

        @Override
        public AnalyticsEvent createFromParcel(final Parcel parcel) {
            return createEvent(parcel);
        }

        @Override
        public AnalyticsEvent[] newArray(final int size) {
            return newEventArray(size);
        }
    };

    /**
     * Every field may be null except mDate, which falls back to the current time when date is null
     * or empty.
     */
    private AnalyticsEvent(@Nullable final String appKey,
                           @Nullable final String serviceZone,
                           @Nullable final String pushType,
                           @Nullable final String eventType,
                           @Nullable final String receiptData,
                           @Nullable final String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        // A null or "" date written to a parcel comes back as the time of reading, not as the
        // original value.
        mDate = StringUtils.isNullOrEmpty(date) ? IsoDateUtils.formatDate(new Date())
                : date;
    }
}
