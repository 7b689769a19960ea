/*
 * Handles a notification tap routed through this service. The push message and a PendingIntent are
 * read from extras under the keys that NotificationController.createServiceIntent writes. When the
 * message is present, an OPENED analytics event is sent if enabled and valid, and click listeners
 * are notified. Then its URL is opened. Success ends handling; otherwise the wrapped PendingIntent
 * is sent.
 */
package com.cynovio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsEventHelper;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;
import com.cynovio.android.util.StringUtils;

/**
 <p>
 * 푸시 메시지에서 수신한 지정된 URL을 처리하기 위한 서비스.<BR/>
 * URL이 없거나 열 수 없으면 전달된 PendingIntent를 실행한다.
 * </p>
 */

@Deprecated
public class CynoVioNotificationService extends IntentService {

    /**
     * Also passed to IntentService as its worker thread name.
     */
    private static final String logTag = CynoVioNotificationService.class.getSimpleName();

    /**
     * 생성자
     */
    public CynoVioNotificationService() {
        super(logTag);
    }

    /**
     * 푸시 메시지에서 설정된 URL을 처리하는 기능 수행
     *
     * @param intent intent 객체
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without extras neither the message nor the fallback intent can be read.
        if (intent == null || intent.getExtras() == null) {
            Logger2.logDebug(logTag, "Failed to handle notification intent: intent or bundle is null");
            return;
        }

        Context context = getApplicationContext();
        Bundle bundle = intent.getExtras();
        Parcelable message = bundle.getParcelable("com.pridalio.android.push.notification.message");
        if (message instanceof CynoVioPushMessage) {
            CynoVioPushMessage cynoVioPushMessage = (CynoVioPushMessage) message;
            if (cynoVioPushMessage.isAnalyticsEnabled()) {
                AnalyticsEvent event = AnalyticsEventHelper.buildEvent(context, "OPENED", cynoVioPushMessage);
                if (event.isValid()) {
                    AnalyticsEventHelper.sendEvent(context, event);
                }
            }
            // Listeners hear of the click before any URL is opened, whether or not opening
            // succeeds.
            PushListenerRegistry.getInstance().notifyClickNotification(cynoVioPushMessage);

            if (!StringUtils.isNullOrEmpty(cynoVioPushMessage.getUrl())) {
                // Returning here skips the content intent, so it fires only when no URL is set or
                // opening fails.
                if (NotificationUtils.openUri(context, cynoVioPushMessage.getUrl())) {
                    return;
                } else {
                    Logger2.logDebug(logTag, "Failed to open url: " + cynoVioPushMessage.getUrl());
                }
            }
        }

        // A missing or non-PendingIntent extra is skipped.
        Parcelable contentIntent = bundle.getParcelable("com.pridalio.android.push.notification.contentIntent");
        if (contentIntent instanceof PendingIntent) {
            PendingIntent pendingIntent = (PendingIntent) contentIntent;
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled intent is only logged and the service ends normally.
                Logger2.logInfo(logTag, "Failed to send pending intent for notification", e);
            }
        }
    }
}
