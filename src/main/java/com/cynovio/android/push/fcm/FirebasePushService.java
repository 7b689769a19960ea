package com.cynovio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ModuleRegistry;
import com.cynovio.android.push.PushTokenProvider;
import com.cynovio.android.push.TokenCallback;
import com.cynovio.android.push.analytics.AnalyticsEventHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushTokenProvider {
    static final String TAG = FirebasePushService.class.getSimpleName();

    /**
     * One shared single-thread executor for every service instance, so token completions are
     * delivered one at a time and in order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Default Constructor.
     *
     * @param context Context.
     */
    public FirebasePushService(@NonNull Context context) {
        super(context);

        // initialize push analytics
        AnalyticsEventHelper.initialize(context);

        // registers this module
        ModuleRegistry.register(context, "push-fcm");
    }

    /**
     * Requests a push token.
     *
     * @param context Context
     * @param callback The callback to handle the result.
     */
    @Override
    public void requestToken(@NonNull Context context, @NonNull TokenCallback callback) {
        // The request runs on the background executor; TokenRequestCallback moves the result back
        // to the main thread before the caller's callback sees it.
        TokenProviders.getInstance().requestToken(executor, new TokenRequestCallback(this, callback));
    }

    @Override
    public String getPushType() {
        return "FCM";
    }
}
