/*
 * Supplies the push token through FirebaseMessaging, calling getToken and attaching the completion
 * listener by reflection. The listener receives a TokenResult through the given executor in both
 * outcomes: from the task's completion, or from the catch block when any reflective step throws.
 * TokenProviders uses this provider when FirebaseInstanceIdProvider cannot be loaded.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cynovio.android.util.Reflection;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

class FirebaseMessagingProvider implements TokenProvider {
    @NonNull
    private final FirebaseMessaging firebaseMessaging;

    FirebaseMessagingProvider(@NonNull FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    @Override
    public void requestToken(@NonNull Executor executor, @NonNull final TokenListener listener) {
        try {
            // calls FirebaseMessaging#getToken and Task#addOnCompleteListener through reflection
            Object tokenTask = Reflection.invokeByName(FirebaseMessaging.class, firebaseMessaging, "getToken");
            Method addOnCompleteListener = Reflection.getMethodWithTypes(Task.class, "addOnCompleteListener", Executor.class, OnCompleteListener.class);
            Reflection.invokeWithArgs(tokenTask, addOnCompleteListener, executor, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // The token is the task's result only on success; otherwise it stays null and
                    // the task's exception goes into the TokenResult.
                    String token = null;
                    if (task.isSuccessful()) {
                        token = task.getResult();
                    }

                    listener.onTokenResult(new TokenResult(token, task.getException()));
                }
            });

        } catch (final Exception ex) {
            // Reporting the failure through the executor runs the listener on the same executor as
            // the success path, instead of on the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenResult(new TokenResult(null, ex));
                }
            });
        }
    }

    /**
     * Default constructor.
     */
    FirebaseMessagingProvider() {
        this(FirebaseMessaging.getInstance());
    }
}
