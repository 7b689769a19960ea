// Stand-in for the Facebook SDK's CallbackManager (facebook-core 16): hands the activity results of
// Facebook's screens to the callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** Whether the result was for a registered callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
