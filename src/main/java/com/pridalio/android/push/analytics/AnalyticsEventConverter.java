/*
 * Turns a legacy AnalyticsEvent into the builder-made AnalyticsEvent type from the other package.
 * convert first requires a non-null event type and service zone name, throwing
 * IllegalArgumentException otherwise. It then checks the event type against the two accepted
 * values and copies the remaining fields into the builder, with the zone name parsed into a
 * ServerZone.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;

/**
 * {@link AnalyticsEvent}를 {@link com.cynovio.android.push.analytics.AnalyticsEvent}로
 * 변환하는 역할을 한다.
 */
@Deprecated
public final class AnalyticsEventConverter {

    /**
     * {@link AnalyticsEvent}를 {@link com.cynovio.android.push.analytics.AnalyticsEvent}로 변환한다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param event   변환할 {@link AnalyticsEvent} 객체
     * @return 변환된 {@link com.cynovio.android.push.analytics.AnalyticsEvent} 객체
     */
    @NonNull
    public static com.cynovio.android.push.analytics.AnalyticsEvent convert(@NonNull final Context context,
                                                                             @NonNull final AnalyticsEvent event) {
        // Both checks run before the builder is created, so a rejected event never reaches it.
        if (event.getEventType() == null) {
            throw new IllegalArgumentException("EventType is null.");
        }
        if (event.getServiceZone() == null) {
            throw new IllegalArgumentException("ServiceZone's name is null.");
        }

        com.cynovio.android.push.analytics.AnalyticsEvent.AnalyticsEventBuilder builder = new com.cynovio.android.push.analytics.AnalyticsEvent.AnalyticsEventBuilder(context, normalizeEventType(event.getEventType()));
        builder.setAppKey(event.getAppKey());
        // The null check above ensures parse always receives a zone name.
        builder.setAppConfig(ServerZone.parse(event.getServiceZone(), ServerZone.DEFAULT));
        builder.setPushType(event.getPushType());
        builder.setReceiptData(event.getReceiptData());
        builder.setDate(event.getDate());
        return builder.build();
    }

    @NonNull
    public static String normalizeEventType(@NonNull final String eventType) {
        switch (eventType) {
            case "OPENED":
                return "OPENED";
            case "RECEIVED":
                return "RECEIVED";
            default:
                throw new IllegalArgumentException("EventType not matched.");
        }
    }
}
