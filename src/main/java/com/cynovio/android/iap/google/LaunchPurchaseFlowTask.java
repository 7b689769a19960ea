/*
 * Runs the purchase-launch sequence for one product id. It checks for a user id, looks up the
 * product and checks it can be bought, records its type, fetches the store details, reserves the
 * purchase and opens the billing screen. An IapException from any step stops the sequence and
 * leaves call(). So the billing screen opens only after a reservation succeeds, and nothing is
 * reserved for a product that fails a check.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.Reservation;
import com.cynovio.android.iap.DeviceIdProvider;

import java.util.Map;

/**
 * 상품을 조회하고 구매를 예약한 뒤 구글 결제 창을 여는 태스크
 */
class LaunchPurchaseFlowTask extends BasePurchaseTask {

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull  GoogleIapClient iapClient,
                                   @NonNull final Activity activity,
                                   @Nullable IapUser user,
                                   @NonNull String productId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", user);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @Override
    @WorkerThread
    public @NonNull Void call() throws IapException {
        return executePurchaseFlow();
    }

    /**
     * productId로 상품과 상품 상세 정보를 조회하고, 구매를 예약한 뒤 구매 결제 창을 연다.
     *
     * @return 항상 {@code null}
     * @throws IapException 각 단계에서 문제가 발생한 경우
     */
    @NonNull
    @WorkerThread
    public Void executePurchaseFlow() throws IapException {
        IapLogger.logDebug("LaunchPurchaseFlowTask",
                "Execute the purchase flow launching task."
                        + "\nproductId: " + productId
                        + "\ndeveloperPayload: " + developerPayload);
        // Checked first, so a missing user id fails before any product query is made.
        validateUserId();

        final IapProduct product = queryProduct(productId);
        checkProductForPurchase(product);
        // Runs before the store-detail query. An "inapp" failure here is swallowed, but a "subs"
        // failure aborts the whole flow.
        recordProductType(product);
        final SkuDetails productDetails = queryProductDetails(product);
        final Reservation reservation = reserveProduct(product,
                productDetails,
                com.cynovio.android.push.util.DeviceIdProvider.getDeviceId(activity.getApplicationContext()),
                developerPayload,
                extras);
        launchPurchaseFlow(activity, productDetails, reservation);
        IapLogger.logError("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");
        return null;
    }

    /*
        상품 타입에 따라 "inapp" 또는 "subs"로 상품 ID를 기록한다.
        "inapp" 기록에 실패한 경우는 무시한다.
     */
    @VisibleForTesting
    @WorkerThread
    void recordProductType(@NonNull IapProduct product) throws IapException {
        // A product that matches none of the three type checks is not recorded at all.
        if (DeviceIdProvider.isInAppProduct(product)) {
            try {
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException e) {
                // No operation.
            }
        }else if(DeviceIdProvider.isSubscriptionProduct(product) ||
                DeviceIdProvider.isConsumableSubscriptionProduct(product)) {
            // Unlike the in-app branch, an exception here propagates and stops
            // executePurchaseFlow.
            reprocessPurchase("subs", product.getProductId());
        }
    }
}
