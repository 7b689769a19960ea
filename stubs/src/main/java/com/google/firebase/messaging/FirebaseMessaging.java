// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), the push service:
// only the members the SDK calls, plus two that the host calls in place of FCM's servers. It issues
// this app's token and hands a message or a new token to the app's messaging service.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * One token per process, issued on first use and kept until {@link #rotateToken} replaces it.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The token of this app instance, issued on first use; the task is already complete. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = newToken();
        }
        return Tasks.forResult(token);
    }

    /**
     * For the host: hands a message to the app's messaging service, as FCM does when its server
     * delivers one, on the calling thread.
     */
    public void deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService.run(context, service -> service.onMessageReceived(message));
    }

    /**
     * For the host: issues a new token, as FCM does when the old one is no longer valid, and hands
     * it to the app's messaging service. Returns the new token.
     */
    public String rotateToken(Context context) {
        String newToken;
        synchronized (this) {
            newToken = token = newToken();
        }
        FirebaseMessagingService.run(context, service -> service.onNewToken(newToken));
        return newToken;
    }

    private static String newToken() {
        return "fcm-" + UUID.randomUUID();
    }
}
