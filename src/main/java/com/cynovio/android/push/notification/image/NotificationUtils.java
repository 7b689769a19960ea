package com.cynovio.android.push.notification.image;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for building notifications.
 */
public final class NotificationUtils {
    /**
     * Seeded with the time, so request codes of an earlier run's notifications are not reused.
     */
    private static final AtomicInteger requestCode = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * A request code, or notification id, that this process has not handed out before.
     */
    public static int nextRequestCode() {
        // The (int) cast keeps the time's low 32 bits, so the seed may be negative; past
        // Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
        return requestCode.incrementAndGet();
    }

    /**
     * The app's launch intent, or null when the app has no launcher activity.
     */
    @Nullable
    public static Intent getLaunchIntent(@NonNull Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * The intent that opens the app when the notification is tapped, or null when the app has no
     * launcher activity. From API 31 the message travels in the activity's extras (see
     * PushMessageReceiver.getContentIntent), where NotificationClickHandler reads it.
     */
    @Nullable
    public static PendingIntent createContentIntent(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        Intent intent = getLaunchIntent(context);
        if (intent == null) {
            return null;
        }
        // Greater than R means API 31 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("cynovio.push.message", message);
            intent.putExtra("cynovio.push.analytics.data", bundle);
            // CLEAR_TASK with NEW_TASK replaces the app's running task, so the launch activity
            // starts fresh with these extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A fresh request code per notification keeps the PendingIntents apart; intents
            // differing only in extras would otherwise share one, and FLAG_UPDATE_CURRENT would
            // overwrite the earlier message. From API 31 a mutability flag is required.
            return PendingIntent.getActivity(context, nextRequestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Up to API 30 every notification shares request code 0 and the same intent, so they all
        // share one PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The app's icon.
     */
    public static int getDefaultSmallIcon(@NonNull Context context) {
        int icon = context.getApplicationInfo().icon;
        // An icon of 0 means the app sets none, so the platform's default app icon stands in.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /**
     * The id of the app's resource, or 0 when there is none.
     */
    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @NonNull
    public static String getAppName(@NonNull Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Opens the URI in the activity that handles it; false when none does.
     */
    public static boolean openUri(@NonNull Context context, @NonNull String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The channel importance for a notification priority (NotificationCompat.PRIORITY_*).
     */
    public static int mapImportance(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}
