// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging):
// the base of the app's messaging service, which FirebaseMessaging's host calls start as Android would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.function.Consumer;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the service that the app's manifest declares for com.google.firebase.MESSAGING_EVENT,
     * runs the call on it and destroys it.
     */
    static void run(Context context, Consumer<FirebaseMessagingService> call) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("The manifest declares no service for " + intent.getAction());
        }
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + services.get(0).serviceInfo.name, e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        try {
            // Runs on the calling thread, unlike FCM, which calls onMessageReceived and onNewToken
            // on a background thread.
            call.accept(service);
        } finally {
            service.onDestroy();
        }
    }
}
