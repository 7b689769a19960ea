// Stand-in for Firebase instance id (com.google.firebase:firebase-iid): the older token API, which
// answers with the same token that the FirebaseMessaging stand-in issues.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The task is already complete. */
    public Task<InstanceIdResult> getInstanceId() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        InstanceIdResult result = () -> token;
        return Tasks.forResult(result);
    }
}
