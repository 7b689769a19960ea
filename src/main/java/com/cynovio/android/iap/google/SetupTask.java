/*
 * Starts billing setup with the given listener, and must run on the UI thread.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.util.Preconditions;

class SetupTask extends AbstractGoogleIapTask<Void> {

    @NonNull
    private final BaseService.SetupListener setupListener;

    SetupTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user, @NonNull BaseService.SetupListener setupListener) {
        super(iapClient, "SETUP", user);
        this.setupListener = setupListener;
    }

    /**
     * 결제 서비스 초기화를 수행합니다.
     *
     * @throws IapException 초기화 예외
     */
    @NonNull
    public Void runSetup() throws IapException {
        // Runs before startBillingSetup, so if this check throws, setup never starts.
        Preconditions.checkUiThread();

        startBillingSetup(setupListener);
        // Setup outcomes reach the caller through the listener, and the Void result is always
        // null.
        return null;
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        return runSetup();
    }
}
