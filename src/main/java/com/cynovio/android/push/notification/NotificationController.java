package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.image.NotificationUtils;

/**
 * Manages the default notification options and shows notifications.
 * @hide
 */
class NotificationController {

    private static NotificationController instance;

    @NonNull
    private final Context context;
    @NonNull
    private final NotificationPreferences optionsStore;
    @NonNull
    private final NotificationManagerCompat notificationManager;
    @NonNull
    private final NotificationChannelManager channelHelper;

    /**
     * The first call creates the instance; contexts passed later are ignored.
     */
    public static NotificationController getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationController(context);
        }
        return instance;
    }

    private NotificationController(@NonNull Context context) {
        // Holding the application context keeps this process-wide instance from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.optionsStore = NotificationPreferences.getInstance(this.context);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.channelHelper = NotificationChannelManager.getInstance(this.context);

        // Runs once per process, when the instance is created. If defaults exist, they overwrite
        // whatever options were stored earlier, including ones saved through setOptions in a
        // previous run.
        NotificationDefaults defaults = NotificationDefaults.create(this.context);
        if (defaults.hasDefaultOptions()) {
            setOptions(defaults.buildDefaultOptions());
        }
    }


    /**
     * <p>
     * CynoVioNotificationService를 사용하여 사용자 정의 처리를 위한 인텐트 서비스 제공
     * (주어진 PendingIntent를 Wrapping함)
     * </p>
     *
     * @param message 푸시 메시지
     * @param contentIntent pendingIntent 객체
     *
     * @return PendingIntent 객체.
     */
    @Deprecated
    @NonNull
    PendingIntent createServiceIntent(@NonNull CynoVioPushMessage message, @Nullable PendingIntent contentIntent) {
        Intent intent = new Intent(context, CynoVioNotificationService.class);
        // These extra keys must match the ones CynoVioNotificationService reads.
        intent.putExtra("com.pridalio.android.push.notification.message", message);
        intent.putExtra("com.pridalio.android.push.notification.contentIntent", contentIntent);
        int flags;
        // From API 31 a PendingIntent must declare its mutability; without FLAG_IMMUTABLE,
        // getService throws on apps targeting that level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // FLAG_UPDATE_CURRENT replaces extras only on a PendingIntent with the same request code
        // and intent.
        return PendingIntent.getService(context, NotificationUtils.nextRequestCode(), intent, flags);
    }

    /**
     * Returns the stored default options.
     *
     * @return return NotificationOptions {@link NotificationOptions} or null if the default options do not exist.
     */
    @Nullable
    NotificationOptions getOptions() {
        return optionsStore.getDefaultOptions();
    }

    /**
     * This method shows the notification immediately.
     *
     * @param id Notification unique ID
     * @param notification {@link Notification} object
     */
    void notify(int id, @NonNull Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * Store the options.
     *
     * @param options {@link NotificationOptions}
     */
    void setOptions(@Nullable NotificationOptions options) {
        optionsStore.setDefaultOptions(options);
    }

    /**
     * This method shows the notification.
     *
     * @param channelId Notification channel ID {@link android.app.NotificationChannel#getId()}
     * @param pushMessage {@link CynoVioPushMessage} object
     * @param contentIntent intent to run when the notification is clicked
     */
    void showNotification(@NonNull String channelId, @NonNull CynoVioPushMessage pushMessage, @Nullable PendingIntent contentIntent) {
        //toast-default-channel 으로 ID를 입력하여 호출한 경우
        //SDK 26 이상에서는 기본 채널을 생성하여 그 ID를, 하위 버전에서는 기본 채널 ID를 사용한다.
        if ("toast-default-channel".equals(channelId)) {
            // From API 26 a notification needs an existing channel, so the default channel is
            // created if missing. Below that, only its ID is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = channelHelper.getOrCreateDefaultChannel().getId();
            } else {
                channelId = channelHelper.getDefaultChannelId();
            }
        }
        //SDK 30 이하에서는 CynoVioNotificationService를 거치는 intent로 감싼다.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // From API 31, a service started by a notification tap cannot launch an activity.
            // Above 30 the caller's intent is therefore used directly, and the service's analytics
            // and click handling do not run.
            contentIntent = createServiceIntent(pushMessage, contentIntent);
        }

        // getOptions() may be null when no defaults are stored.
        new NotificationPresenter(NotificationUtils.nextRequestCode(), channelId, pushMessage, contentIntent).show(context, getOptions(), new NotificationPresenter.NotificationCallback() {
            @Override
            public void onNotification(int notificationId, @NonNull Notification notification) {
                NotificationController.this.notify(notificationId, notification);
            }
        });
    }
}
