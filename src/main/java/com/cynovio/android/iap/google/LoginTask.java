package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;

/**
 *  사용자 로그인을 처리하기 위한 태스크
 *
 *  작업(work)을 수행하고, 결과를 리턴하는 기능을 제공한다.
 */
class LoginTask extends BaseLoginTask {
    LoginTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user) {
        // Reports under the LOGIN task name.
        super(iapClient, "LOGIN", user);
    }

    @NonNull
    @Override
    @WorkerThread
    public Void call() throws IapException {
        return executeLogin();
    }

    /**
     * 로그인 작업을 수행한다.
     *
     * @return 항상 {@code null}
     * @throws IapException 로그인 작업에 실패한 경우
     */
    @NonNull
    @WorkerThread
    public Void executeLogin() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the login task.");
        reprocessAllPurchases();
        // Void result; success means only that login() did not throw.
        return null;
    }

}
