/*
 * Supplies the push token through FirebaseInstanceId. requestToken asks for the instance ID
 * asynchronously and, on the given executor, wraps the outcome in a TokenResult for the listener.
 * TokenProviders picks this provider first and falls back to another one when this class cannot be
 * loaded.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.Executor;

class FirebaseInstanceIdProvider implements TokenProvider {
    @NonNull
    private final FirebaseInstanceId instanceId;

    FirebaseInstanceIdProvider(@NonNull FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void requestToken(@NonNull Executor executor, @NonNull final TokenListener listener) {
        instanceId.getInstanceId().addOnCompleteListener(executor, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // The token stays null unless the task succeeded with a non-null result, so a
                // failed task yields TokenResult(null, exception), which isSuccessful reports as
                // false.
                String token = null;
                if (task.isSuccessful()) {
                    InstanceIdResult result = task.getResult();
                    if (result != null) {
                        token = result.getToken();
                    }
                }

                listener.onTokenResult(new TokenResult(token, task.getException()));
            }
        });
    }

    /**
     * Default constructor.
     */
    FirebaseInstanceIdProvider() {
        this(FirebaseInstanceId.getInstance());
    }
}
