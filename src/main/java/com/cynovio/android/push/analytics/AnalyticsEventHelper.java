package com.cynovio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.analytics.transfer.AnalyticsTransferManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.push.analytics.AnalyticsEventMigrator;

import java.io.IOException;

/**
 * 애널리틱스 이벤트 처리
 */
public class AnalyticsEventHelper {
    private static final String TAG = "a";

    /**
     * 애널리틱스 이벤트 생성
     *
     * @param context   컨텍스트
     * @param eventType 이벤트 타입
     * @param message   수신된 메시지
     * @return 애널리틱스 이벤트
     */
    @NonNull
    public static AnalyticsEvent buildEvent(@NonNull Context context,
                                            @NonNull String eventType,
                                            @NonNull CynoVioPushMessage message) {
        // App key and zone come from the stored preferences at build time, not from the message.
        AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(context, eventType);
        builder.setMessage(message);
        return builder.build();
    }

    /**
     * 애널리틱 처리를 위한 객체 생성
     *
     * @param context 컨텍스트
     */
    public static void initialize(@NonNull Context context) {
        // A failure to create the transfer manager is only logged. Migration still runs
        // afterwards.
        try {
            AnalyticsTransferManager.getInstance(context);
        } catch (IOException e) {
            Logger2.logInfo(TAG, "Failed to create transfer", e);
        }

        AnalyticsEventMigrator migrator = new AnalyticsEventMigrator();
        migrator.migrateQueue(context);
    }

    /**
     * 이벤트 전송
     *
     * @param context 컨텍스트
     * @param event   이벤트
     */
    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent event) {
        // Invalid events are dropped; only isValid's debug log records why.
        if (!event.isValid()) {
            return;
        }

        // 애널리틱스 이벤트 전송
        try {
            // If the transfer manager cannot be created, this event is lost and only logged.
            AnalyticsTransferManager.getInstance(context).send(event);
        } catch (IOException e) {
            Logger2.logInfo(TAG, "Failed to create transfer", e);
        }
    }
}
